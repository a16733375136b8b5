/*
 * Runnable that broadcasts SMS_TIMEOUT through the given context, letting a pending SMSReceiver
 * end its attempt when the delay expires.
 */
package mobi.zendanix.sdk.billing.sms;

import android.content.Context;
import android.content.Intent;

public class SMSTimeoutHandler implements Runnable {

    private Context context;

    public SMSTimeoutHandler(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent("mobi.zendanix.intents.SMS_TIMEOUT");
        context.sendBroadcast(intent);
    }
}
