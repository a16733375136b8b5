package mobi.zendanix.sdk.stat.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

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
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                handler.postAtTime(this, task, SystemClock.uptimeMillis() + period);
                task.run();
            }
        }, task, SystemClock.uptimeMillis() + delay);
    }

    /** Stops the task's runs; posted, so that a run under way cannot schedule the next after it. */
    public void cancel(final BaseTask task) {
        handler.post(() -> handler.removeCallbacksAndMessages(task));
    }
}
