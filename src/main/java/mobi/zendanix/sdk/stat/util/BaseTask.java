package mobi.zendanix.sdk.stat.util;

/**
 * A task that AlarmTimer runs.
 */
public abstract class BaseTask implements Runnable {
}
