/*
 * Level-failed record, type 6; its only value is the level id.
 */
package mobi.zendanix.sdk.stat.b;

public class FailLevelMessage extends StatMessage {

    public FailLevelMessage(String levelID) {
        super(TYPE_FAIL_LEVEL, levelID);
    }
}
