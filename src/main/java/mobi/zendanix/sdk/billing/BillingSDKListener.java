/*
 * Receives the end of each pay: a finish with its code and price, or an error.
 */
package mobi.zendanix.sdk.billing;

public interface BillingSDKListener {

    void onTransactionFinished(PaymentMethod paymentMethod, String billingCode, double price);

    void onTransactionError(int code, String message);
}
