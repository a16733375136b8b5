/*
 * Each subclass passes one fixed TYPE_ constant and its own values to this base. The time is taken
 * when the object is built. The types run from 1 to 14 with no gaps, which is the range
 * EncoderFactory accepts, so a new type outside it would get no encoder.
 */
package mobi.zendanix.sdk.stat.b;

/**
 * A stat record: its type, when it happened, and the values its constructor got, in order.
 */
public abstract class StatMessage {
    public static final int TYPE_STARTUP = 1;
    public static final int TYPE_RESUME = 2;
    public static final int TYPE_PAUSE = 3;
    public static final int TYPE_START_LEVEL = 4;
    public static final int TYPE_FINISH_LEVEL = 5;
    public static final int TYPE_FAIL_LEVEL = 6;
    public static final int TYPE_PAY = 7;
    public static final int TYPE_USE = 8;
    public static final int TYPE_BONUS = 9;
    public static final int TYPE_PROFILE_SIGN_IN = 10;
    public static final int TYPE_PROFILE_SIGN_OFF = 11;
    public static final int TYPE_PLAYER_LEVEL = 12;
    public static final int TYPE_EVENT = 13;
    public static final int TYPE_EVENT_VALUE = 14;

    private final int type;
    /**
     * Wall-clock time at construction, so a queued record keeps when it happened, not when it is
     * sent.
     */
    private final long time = System.currentTimeMillis();
    private final Object[] values;

    protected StatMessage(int type, Object... values) {
        this.type = type;
        // The varargs array is kept and returned as it is, so changing the array returned by
        // getValues changes the record.
        this.values = values;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public Object[] getValues() {
        return values;
    }
}
