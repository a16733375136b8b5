/*
 * Sends each stat call to a StatService that is bound over the application context. Until the
 * service connects, calls are stored as closures. setService and call both lock the class, so a
 * call made while the queue drains waits until the drain ends and runs after every older call. On
 * disconnect the service is cleared, and calls queue again until it connects once more.
 */
package mobi.zendanix.sdk.stat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import mobi.zendanix.sdk.stat.service.StatService;

/**
 * The game's entry to the stat SDK. Each call goes to the bound StatService; calls made before the
 * binding connects wait and reach it in order once it does.
 */
public class StatSDK {
    /**
     * Shared by all activities; null while unbound.
     */
    private static StatService service;
    /**
     * Only read or changed under the class lock.
     */
    private static final List<Consumer<StatService>> waiting = new ArrayList<>();

    public static void init(Activity activity) {
        Context context = activity.getApplicationContext();
        // Clearing first means calls made after a new init queue until the new binding connects.
        setService(null);
        // The application context keeps the binding from being tied to this activity.
        context.bindService(new Intent(context, StatService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast needs StatService to return its LocalBinder from onBind.
                setService(((StatService.LocalBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                setService(null);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    // The game's scripts call from their own thread, the binding connects on the main thread.
    private static synchronized void setService(StatService boundService) {
        service = boundService;
        // Draining holds the lock, so on connect the queued calls run on the main thread before
        // any new call.
        while (service != null && !waiting.isEmpty()) {
            waiting.remove(0).accept(service);
        }
    }

    /**
     * When bound, the call runs at once on the caller's thread, whichever thread that is.
     */
    private static synchronized void call(Consumer<StatService> call) {
        if (service != null) {
            call.accept(service);
        } else {
            waiting.add(call);
        }
    }

    public static void onResume(Activity activity) {
        // The closure holds the activity until it runs, even while it waits in the queue.
        call(s -> s.onResume(activity));
    }

    public static void onPause(Activity activity) {
        call(s -> s.onPause(activity));
    }

    public static void pay(double money, String item, int number, double price, int source) {
        call(s -> s.pay(money, item, number, price, source));
    }

    public static void onEvent(String eventID) {
        call(s -> s.onEvent(eventID));
    }

    public static void setPlayerLevel(int level) {
        call(s -> s.setPlayerLevel(level));
    }

    public static void onEventValue(String eventID, HashMap<String, String> map, int value) {
        call(s -> s.onEventValue(eventID, map, value));
    }
}
