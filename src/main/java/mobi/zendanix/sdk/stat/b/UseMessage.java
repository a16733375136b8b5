/*
 * Item-use record, type 8; its values are item, number and price.
 */
package mobi.zendanix.sdk.stat.b;

public class UseMessage extends StatMessage {

    public UseMessage(String item, int number, double price) {
        super(TYPE_USE, item, number, price);
    }
}
