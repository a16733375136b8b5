/*
 * Static helpers for the core: whether an active network is connected, and a new DeviceInfo on
 * each call.
 */
package mobi.zendanix.sdk.stat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null here; both that and a network that is not connected count
        // as unavailable.
        return info != null && info.isConnected();
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }
}
