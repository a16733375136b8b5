package mobi.zendanix.sdk.stat.b.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mobi.zendanix.sdk.stat.b.StatMessage;

/**
 * Writes a message as its int type, long time, the number of values as one byte, then each value
 * as a UTF string.
 */
public class MessageEncoder {

    /** Returns null for a message that can't be written, such as a value over 64 KB. */
    public byte[] encode(StatMessage message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(message.getType());
            out.writeLong(message.getTime());
            out.writeByte(message.getValues().length);
            for (Object value : message.getValues()) {
                out.writeUTF(String.valueOf(value));
            }
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
