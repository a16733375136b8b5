package mobi.zendanix.sdk.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app as the servers know it: its package and version, and the channel id and param1 that the
 * manifest's meta-data give (null where one is not given).
 */
public class AppInfo {
    private String packageName;
    private String versionName;
    private String channelId;
    private String channelParam1;

    public AppInfo(Context context) {
        packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            Bundle metaData = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                channelId = metaData.getString("ZENDANIX_CHANNEL_ID");
                channelParam1 = metaData.getString("ZENDANIX_CHANNEL_PARAM1");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelParam1() {
        return channelParam1;
    }
}
