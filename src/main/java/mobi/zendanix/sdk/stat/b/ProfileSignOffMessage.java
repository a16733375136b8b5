/*
 * Sign-off record, type 11, with no values at all.
 */
package mobi.zendanix.sdk.stat.b;

public class ProfileSignOffMessage extends StatMessage {

    public ProfileSignOffMessage() {
        super(TYPE_PROFILE_SIGN_OFF);
    }
}
