/*
 * Pay record, type 7; its values are money, item, number, price and source, in that order.
 */
package mobi.zendanix.sdk.stat.b;

public class PayMessage extends StatMessage {

    public PayMessage(double money, String item, int number, double price, int source) {
        super(TYPE_PAY, money, item, number, price, source);
    }
}
