/*
 * Resume record, type 2; its only value is the activity's class name.
 */
package mobi.zendanix.sdk.stat.b;

import android.app.Activity;

public class ResumeMessage extends StatMessage {

    public ResumeMessage(Activity activity) {
        super(TYPE_RESUME, activity.getClass().getName());
    }
}
