/*
 * Level-started record, type 4; its only value is the level id.
 */
package mobi.zendanix.sdk.stat.b;

public class StartLevelMessage extends StatMessage {

    public StartLevelMessage(String levelID) {
        super(TYPE_START_LEVEL, levelID);
    }
}
