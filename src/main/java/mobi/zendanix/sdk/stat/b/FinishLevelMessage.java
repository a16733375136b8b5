/*
 * Level-finished record, type 5; its only value is the level id.
 */
package mobi.zendanix.sdk.stat.b;

public class FinishLevelMessage extends StatMessage {

    public FinishLevelMessage(String levelID) {
        super(TYPE_FINISH_LEVEL, levelID);
    }
}
