/*
 * Holds the network, unit id and eCPM that a mediation network reported for a line item; instances
 * are built only through Builder, whose setters fill in a single object.
 */
package com.tornerel.ads.core.api.model;

/**
 * The network, unit and eCPM that a mediation network (MAX, TradPlus, ...) actually served for a
 * line item.
 */
public class SecondaryLineItem {
    private Network network;
    private String adUnitId;
    private double eCPM;

    public static Builder newBuilder() {
        return new Builder();
    }

    public Network getNetwork() {
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double geteCPM() {
        return eCPM;
    }

    @Override
    public String toString() {
        return "SecondaryLineItem{network=" + network + ", adUnitId=" + adUnitId + ", eCPM=" + eCPM + "}";
    }

    public static class Builder {
        /**
         * build returns this same object, not a copy, so setting fields after build changes the
         * item already handed out; use a new Builder for each item.
         */
        private final SecondaryLineItem item = new SecondaryLineItem();

        public Builder setNetwork(Network network) {
            item.network = network;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            item.adUnitId = adUnitId;
            return this;
        }

        public Builder seteCPM(double eCPM) {
            item.eCPM = eCPM;
            return this;
        }

        public SecondaryLineItem build() {
            return item;
        }
    }
}
