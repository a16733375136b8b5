package mobi.zendanix.sdk.billing.methods;

import java.util.Arrays;
import java.util.List;

/**
 * The SIM's operator, told by its MCC+MNC.
 */
public enum Operator {
    CHINA_MOBILE("46000", "46002", "46007"),
    CHINA_UNICOM("46001", "46006"),
    CHINA_TELECOM("46003", "46005", "46011");

    private final List<String> simOperators;

    Operator(String... simOperators) {
        this.simOperators = Arrays.asList(simOperators);
    }

    /** Returns null for a SIM of no known operator. */
    public static Operator of(String simOperator) {
        for (Operator operator : values()) {
            if (operator.simOperators.contains(simOperator)) {
                return operator;
            }
        }
        return null;
    }
}
