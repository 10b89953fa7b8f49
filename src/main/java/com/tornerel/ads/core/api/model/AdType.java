package com.tornerel.ads.core.api.model;

/**
 * The format of an ad unit or line item, with the id the server gives it.
 */
public enum AdType {
    Unknown(0, "Unknown"),
    Banner(1, "Banner"),
    Interstitial(2, "Interstitial"),
    Native(3, "Native"),
    RewardedVideo(4, "RewardedVideo"),
    Splash(7, "Splash"),
    FeedList(8, "FeedList");

    private final int type;
    private final String name;

    AdType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public static AdType from(int type) {
        for (AdType adType : values()) {
            if (adType.type == type) {
                return adType;
            }
        }
        return Unknown;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
