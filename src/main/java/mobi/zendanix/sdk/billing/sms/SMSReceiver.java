/*
 * Turns the broadcasts for one SMS billing attempt into a single result for the listener. The
 * constructor starts a timeout on a Handler. A sent, delivered or timeout broadcast ends the
 * attempt: the timer is cancelled, the receiver unregisters itself and the dialog is dismissed.
 * The listener then gets either success, followed by a server report, or an error.
 */
package mobi.zendanix.sdk.billing.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import mobi.zendanix.sdk.billing.BillingCode;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.config.Channel;
import mobi.zendanix.sdk.billing.server.ServerReport;

public class SMSReceiver extends BroadcastReceiver {

    public static final int TIMOUT_SECONDS = 10;

    private BillingCode billingCode;
    private BillingSDKListener listener;
    private ProgressDialog progressDialog;
    private Handler handler;
    private Runnable timeoutHandler;
    private Channel channel;
    private String extCode;

    public SMSReceiver(BillingCode billingCode, BillingSDKListener listener,
                       ProgressDialog dialog, Runnable timeoutHandler, Channel channel, String extCode) {
        this.billingCode = billingCode;
        this.listener = listener;
        this.progressDialog = dialog;
        // Handler() binds to the calling thread's Looper, so this receiver must be constructed on
        // a thread that has one.
        this.handler = new Handler();
        this.timeoutHandler = timeoutHandler;
        this.channel = channel;
        if (this.timeoutHandler != null) {
            // 10 * 1000 = 10000 ms. If the runnable broadcasts SMS_TIMEOUT, as SMSTimeoutHandler
            // does, this receiver ends the attempt.
            handler.postDelayed(this.timeoutHandler, TIMOUT_SECONDS * 1000);
        }
        this.extCode = extCode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            int result = getResultCode();
            switch (result) {
                case Activity.RESULT_OK:
                    if ("mobi.zendanix.intents.SMS_SENT".equals(intent.getAction()) ||
                            "mobi.zendanix.intents.SMS_DELIVERD".equals(intent.getAction())) {
                        // 成功
                        billingCode = intent.getParcelableExtra("billing_code");
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    listener.onTransactionError(result, "未知错误，短信发送失败！");
                    channel.setTransactionFinish(true);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    listener.onTransactionError(result, "您的手机已经切换到飞行模式，无法发送短信！");
                    channel.setTransactionFinish(true);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    listener.onTransactionError(result, "PDU错误，短信发送失败！");
                    channel.setTransactionFinish(true);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    listener.onTransactionError(result, "您的手机不在服务区内，短信发送失败！");
                    channel.setTransactionFinish(true);
                    break;
            }

            // Only these three actions end the attempt. Any other action leaves the receiver
            // registered and the timer running.
            if ("mobi.zendanix.intents.SMS_SENT".equals(intent.getAction()) ||
                    "mobi.zendanix.intents.SMS_DELIVERD".equals(intent.getAction()) ||
                    "mobi.zendanix.intents.SMS_TIMEOUT".equals(intent.getAction())) {
                if(timeoutHandler != null) {
                    handler.removeCallbacks(timeoutHandler);
                }

                // After this the receiver handles nothing more, so a delivery broadcast that
                // arrives after the sent broadcast is ignored.
                context.unregisterReceiver(this);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (!channel.inTransaction()) {
                    // a send error above has been reported and has ended the transaction
                } else if (billingCode != null) {
                    listener.onTransactionFinished(
                            channel.getPaymentMethod(),
                            billingCode.getId(),
                            billingCode.getPrice());
                    // The server report uses PaymentMethod.CHINA_MOBILE, while the listener was
                    // given the channel's payment method.
                    ServerReport.report(PaymentMethod.CHINA_MOBILE, billingCode.getId(), billingCode.getPrice(), extCode);
                } else {
                    // Reached when no billing code is held, for example when the constructor got
                    // null and no successful send broadcast supplied one.
                    listener.onTransactionError(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "计费失败！");
                }
                // Every ending path marks the transaction finished, including the error paths that
                // already did so.
                channel.setTransactionFinish(true);
            }
        }
    }
}
