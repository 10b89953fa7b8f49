/*
 * Maps the reported load events and the reporter type to the values they are sent as, a string for
 * each event and a number for the type, both read through getValue.
 */
package com.tradplus.ads.pushcenter.utils;

public class PushMessageUtils {
    /** The events that TradPlus reports. */
    public enum PushStatus {
        /**
         * SendMessageUtil sends EV_LOAD_AD only as a failure, with ec "2".
         */
        EV_LOAD_AD("load_ad"), EV_LOAD_NETWORK_AD("load_network_ad"), EV_LOAD_AD_START("load_ad_start"),
        EV_LOAD_NETWORK_AD_START("load_network_ad_start"), EV_LOAD_AD_END("load_ad_end");

        private final String value;

        PushStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Whose events they are. */
    public enum Type {
        /**
         * The only type declared, with value 1.
         */
        EV_TRADPLUS(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
