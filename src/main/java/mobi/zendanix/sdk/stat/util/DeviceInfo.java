package mobi.zendanix.sdk.stat.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device as the servers know it: its Android id, model and system version.
 */
public class DeviceInfo {
    private String deviceId;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;

    public DeviceInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
