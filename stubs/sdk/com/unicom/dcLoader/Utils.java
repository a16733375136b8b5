package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the China Unicom billing SDK. It takes no payment: every pay answers unpaid, with a
 * flag that is neither 9 (paid) nor 3 (cancelled).
 */
public class Utils {
    private static final Utils instance = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, String desc);
    }

    public static Utils getInstances() {
        return instance;
    }

    public void initSDK(Context context, int mode) {
        Log.i("Unipay", "initSDK " + mode);
    }

    public void pay(Context context, String payIndex, UnipayPayResultListener listener) {
        listener.PayResult(payIndex, 2, "联通支付替身：未支付");
    }
}
