package mobi.zendanix.sdk.stat.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks on its own thread, after a delay and then every period.
 */
public class AlarmTimer {
    private static AlarmTimer instance;

    private final Handler handler;

    private AlarmTimer() {
        HandlerThread thread = new HandlerThread("AlarmTimer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AlarmTimer getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmTimer();
        }
        return instance;
    }

    public void schedule(final BaseTask task, long delay, final long period) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, period);
                task.run();
            }
        }, delay);
    }
}
