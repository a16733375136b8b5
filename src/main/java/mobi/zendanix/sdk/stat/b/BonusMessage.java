/*
 * Bonus record, type 9; its values are item, num, price and source.
 */
package mobi.zendanix.sdk.stat.b;

public class BonusMessage extends StatMessage {

    public BonusMessage(String item, int num, double price, int source) {
        super(TYPE_BONUS, item, num, price, source);
    }
}
