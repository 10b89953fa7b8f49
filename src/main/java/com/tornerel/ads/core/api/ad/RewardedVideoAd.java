package com.tornerel.ads.core.api.ad;

/** A rewarded video ad unit of the app. */
public class RewardedVideoAd {

    /** What the user earned: a label and an amount. */
    public static class RewardItem {
        private final String label;
        private final int amount;

        public RewardItem(String label, int amount) {
            this.label = label;
            this.amount = amount;
        }

        public String getLabel() {
            return label;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardItem{" + label + ", " + amount + "}";
        }
    }
}
