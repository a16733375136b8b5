package com.chinaMobile;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the China Mobile analytics SDK: logs each call and sends nothing.
 */
public class MobileAgent {

    public static void onResume(Context context) {
        Log.i("MobileAgent", "onResume");
    }

    public static void onPause(Context context) {
        Log.i("MobileAgent", "onPause");
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobileAgent", "onEvent " + eventId);
    }
}
