package mobi.zendanix.sdk.billing.config;

import android.app.Activity;

import mobi.zendanix.sdk.billing.BillingCode;
import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.methods.Operator;

/**
 * A way to pay, made from the billing config. startPay picks one of the channels of the SIM's
 * operator by weight.
 */
public abstract class Channel {
    protected String id;
    protected int weight;
    protected Operator operator;
    protected BillingConfig config;

    private boolean inTransaction;

    public abstract void init(BillingSDK billingSDK);

    public abstract void pay(Activity activity, BillingCode billingCode, BillingSDKListener listener);

    public boolean inTransaction() {
        return inTransaction;
    }

    public void setTransactionFinish(boolean finish) {
        inTransaction = !finish;
    }

    public PaymentMethod getPaymentMethod() {
        return PaymentMethod.CHINA_MOBILE;
    }
}
