package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What an ad holds, as far as its network tells it: the network's ad object and what a click does.
 */
public class AdContentInfo {

    /** What a click on the ad does, with the id the skip list of an ad unit names it by. */
    public enum InteractionType {
        UNKNOWN(0), BROWSER(1), DOWNLOAD(2), DEEPLINK(3);

        private final int id;

        InteractionType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private Object networkAd;
    private InteractionType interactionType = InteractionType.UNKNOWN;

    public void setNetworkAd(Object networkAd) {
        this.networkAd = networkAd;
    }

    public Object getNetworkAd() {
        return networkAd;
    }

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(InteractionType interactionType) {
        this.interactionType = interactionType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{interactionType=" + interactionType + "}";
    }
}
