/*
 * Names how a pay was made, each with an int value; CHINA_MOBILE's value is 1.
 */
package mobi.zendanix.sdk.billing;

public enum PaymentMethod {
    CHINA_MOBILE(1);

    private final int value;

    PaymentMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
