/*
 * Player-level record, type 12; its only value is the level.
 */
package mobi.zendanix.sdk.stat.b;

public class PlayerLevelMessage extends StatMessage {

    public PlayerLevelMessage(int level) {
        super(TYPE_PLAYER_LEVEL, level);
    }
}
