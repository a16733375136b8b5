/*
 * Maps protocol ids to full server URLs. The URLs are built once, in a static block, from a base
 * path whose scheme is https or http depending on ZendaNixSDK.ENABLE_SSL.
 */
package mobi.zendanix.sdk.billing.server;

import android.util.SparseArray;

import mobi.zendanix.sdk.ZendaNixSDK;

public class URLS {

    public static final int PROTOCOL_ACTIVE = 1;
    public static final int PROTOCOL_REORT = 2;

    public static final String DOMAIN = "api.billing.example";

    private static final String BASIC_URL = String.format("%s://%s/mini_game/stat/",
            ZendaNixSDK.ENABLE_SSL ? "https" : "http", DOMAIN);
    private static SparseArray<String> URL_HOLDER;

    static {
        URL_HOLDER = new SparseArray<>();
        URL_HOLDER.append(PROTOCOL_ACTIVE, BASIC_URL + "active");
        URL_HOLDER.append(PROTOCOL_REORT, BASIC_URL + "report");
    }

    /**
     * Returns null for any id other than the two registered constants.
     */
    public static String get(int protocol) {
        return URL_HOLDER.get(protocol);
    }
}
