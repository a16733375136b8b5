/*
 * Application class that adds nothing of its own and inherits all of its behaviour from
 * BillingApplication.
 */
package mobi.zendanix.ttbc3d;

import mobi.zendanix.sdk.billing.BillingApplication;

public class MyApplication extends BillingApplication {

}
