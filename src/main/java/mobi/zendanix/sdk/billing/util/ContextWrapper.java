/*
 * Wraps an activity and a billing channel in a FakeContext and returns it typed as an Activity.
 */
package mobi.zendanix.sdk.billing.util;

import android.app.Activity;

import mobi.zendanix.sdk.billing.config.Channel;
import mobi.zendanix.sdk.billing.context.FakeContext;

public class ContextWrapper {

    public static Activity wrap(Activity activity, Channel channel) {
        return new FakeContext(activity, channel);
    }

}
