/*
 * Sends debug messages to logcat under one fixed tag.
 */
package mobi.zendanix.sdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "ZendaNix";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
