package mobi.zendanix.sdk.stat.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.sdk.stat.b.StatMessage;

/**
 * The application's queue of stat messages, filled on the main thread and emptied by the upload
 * on the timer thread.
 */
public class StatManager {
    private static StatManager instance;

    private final Context application;
    private final List<StatMessage> messages = new ArrayList<>();

    private StatManager(Context application) {
        this.application = application;
    }

    public static synchronized StatManager getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new StatManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addMessage(StatMessage message) {
        messages.add(message);
    }

    /** Takes all that is queued, oldest first. */
    public synchronized List<StatMessage> pollMessages() {
        List<StatMessage> polled = new ArrayList<>(messages);
        messages.clear();
        return polled;
    }

    /** Puts polled messages back before those queued since, for a later poll. */
    public synchronized void requeue(List<StatMessage> polled) {
        messages.addAll(0, polled);
    }
}
