/*
 * Builds ServerRequest objects for the billing server's active and report endpoints. Each request
 * starts from the same base map of app and device info taken from the SDK core. Report requests
 * add the payment fields. Each request pairs a URL from URLS with the response class it is parsed
 * into.
 */
package mobi.zendanix.sdk.billing.server;

import java.util.HashMap;
import java.util.Map;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.billing.server.response.ActiveResponse;
import mobi.zendanix.sdk.server.ServerRequest;
import mobi.zendanix.sdk.server.ServerResponse;

public class ServerRequestUtil {

    /**
     * A new map is made on every call, so payment fields added to one report never appear in
     * another request.
     */
    private static Map<String, Object> makeRequestParams(BillingSDK sdk) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_info", sdk.getCore().getAppInfo());
        params.put("device", sdk.getCore().getDeviceInfo());

        return params;
    }

    public static ServerRequest makeActiveRequest(BillingSDK sdk) {
        Map<String, Object> params = makeRequestParams(sdk);

        return new ServerRequest(URLS.get(URLS.PROTOCOL_ACTIVE), params, ActiveResponse.class);
    }

    public static ServerRequest makeReportRequest(BillingSDK sdk, PaymentMethod paymentMethod,
                                                  String billingCode, double fee) {
        return makeReportRequest(sdk, paymentMethod, billingCode, fee, null);
    }

    public static ServerRequest makeReportRequest(BillingSDK sdk, PaymentMethod paymentMethod,
                                                  String billingCode, double fee, String extCode) {
        // Null becomes an empty string, so the ext_code key is always present in the parameters.
        if (extCode == null) {
            extCode = "";
        }
        Map<String, Object> params = makeRequestParams(sdk);
        params.put("method", paymentMethod.getValue());
        params.put("billing_code", billingCode);
        // The fee is sent as text, for example 2.0 becomes "2.0" through String.valueOf.
        params.put("fee", String.valueOf(fee));
        params.put("ext_code", extCode);

        return new ServerRequest(URLS.get(URLS.PROTOCOL_REORT), params, ServerResponse.class);
    }
}
