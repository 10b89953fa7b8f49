/*
 * Defines three int codes for when an app download that an ad starts asks the user to confirm,
 * lists all three, and maps each code to a readable text.
 */
package com.tornerel.ads.core.api.constant;

import java.util.Arrays;
import java.util.List;

/**
 * On which connections an app download that an ad starts asks the user first.
 */
public class DownloadNetwork {
    public static final int ALWAYS = 0;
    public static final int MOBILE_ONLY = 1;
    public static final int NEVER = 2;

    public static List<Integer> allNetworkList() {
        return Arrays.asList(ALWAYS, MOBILE_ONLY, NEVER);
    }

    /**
     * A code outside 0..2 still gets text, e.g. 5 gives "Unknown(5)", so this never returns null.
     */
    public static String getDesc(int downloadNetwork) {
        switch (downloadNetwork) {
            case ALWAYS:
                return "Confirm on every network";
            case MOBILE_ONLY:
                return "Confirm on mobile data only";
            case NEVER:
                return "Never confirm";
            default:
                return "Unknown(" + downloadNetwork + ")";
        }
    }
}
