/*
 * Sign-in record, type 10; its values are the type, then the ID.
 */
package mobi.zendanix.sdk.stat.b;

public class ProfileSignInMessage extends StatMessage {

    public ProfileSignInMessage(String type, String ID) {
        super(TYPE_PROFILE_SIGN_IN, type, ID);
    }
}
