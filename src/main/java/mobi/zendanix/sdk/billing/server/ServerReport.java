/*
 * Sends a payment report to the billing server through the SDK core, using ServerRequestUtil to
 * build the request; when the network is unavailable the report is skipped.
 */
package mobi.zendanix.sdk.billing.server;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.PaymentMethod;

public class ServerReport {

    public static void report(PaymentMethod paymentMethod, String billingCode, double fee) {
        // Passes a null extCode, which the request builder turns into an empty string.
        report(paymentMethod, billingCode, fee, null);
    }

    public static void report(PaymentMethod paymentMethod, String billingCode,
                              double fee, String extCode) {
        BillingSDK sdk = BillingSDK.getInstance();
        if (sdk.getCore().isNetworkAvaliable()) {
            // 联网汇报
            sdk.getCore().makeRequest(ServerRequestUtil.makeReportRequest(sdk, paymentMethod, billingCode, fee, extCode));
        }
    }
}
