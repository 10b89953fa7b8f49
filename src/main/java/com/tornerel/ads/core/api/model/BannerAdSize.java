package com.tornerel.ads.core.api.model;

/**
 * A banner's size, by the id the server gives it; an unknown id is the standard 320x50.
 */
public enum BannerAdSize {
    BANNER_320_50(0, "320x50"),
    BANNER_300_250(1, "300x250"),
    BANNER_728_90(2, "728x90");

    private final int id;
    private final String desc;

    BannerAdSize(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public static BannerAdSize getSize(int id) {
        for (BannerAdSize size : values()) {
            if (size.id == id) {
                return size;
            }
        }
        return BANNER_320_50;
    }

    public String getDesc() {
        return desc;
    }
}
