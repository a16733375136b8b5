/*
 * Startup record, type 1, with no values at all.
 */
package mobi.zendanix.sdk.stat.b;

public class StartupMessage extends StatMessage {

    public StartupMessage() {
        super(TYPE_STARTUP);
    }
}
