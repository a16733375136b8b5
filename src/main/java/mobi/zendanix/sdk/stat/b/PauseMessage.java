/*
 * Pause record, type 3; its only value is the activity's class name.
 */
package mobi.zendanix.sdk.stat.b;

import android.app.Activity;

public class PauseMessage extends StatMessage {

    public PauseMessage(Activity activity) {
        super(TYPE_PAUSE, activity.getClass().getName());
    }
}
