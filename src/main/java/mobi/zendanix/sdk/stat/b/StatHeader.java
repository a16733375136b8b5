package mobi.zendanix.sdk.stat.b;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Heads each upload: the app's package name, the device id and the channel.
 */
public class StatHeader {
    private String packageName;
    private String deviceId;
    private String channel;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** The three fields as UTF strings, a missing one as "". */
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String field : new String[] {packageName, deviceId, channel}) {
            out.writeUTF(field == null ? "" : field);
        }
        return bytes.toByteArray();
    }
}
