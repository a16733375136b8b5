package mobi.zendanix.sdk.stat.b.a;

import android.content.Context;

import mobi.zendanix.sdk.stat.b.StatMessage;

/**
 * Gives each stat message type its encoder, and null for a type that it does not know.
 */
public class EncoderFactory {
    private static EncoderFactory instance;

    private final MessageEncoder encoder = new MessageEncoder();

    public static synchronized EncoderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new EncoderFactory();
        }
        return instance;
    }

    public MessageEncoder getEncoder(int type) {
        if (type >= StatMessage.TYPE_STARTUP && type <= StatMessage.TYPE_EVENT_VALUE) {
            return encoder;
        }
        return null;
    }
}
