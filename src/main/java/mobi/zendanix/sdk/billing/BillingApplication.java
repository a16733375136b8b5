package mobi.zendanix.sdk.billing;

import android.app.Application;

/**
 * Creates the BillingSDK over the application context, so BillingSDK.getInstance() always finds it.
 */
public class BillingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BillingSDK.instance = new BillingSDK(this);
    }
}
