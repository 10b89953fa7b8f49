package com.tornerel.ads.core.api.ad.config;

/** The app's settings for an ad: whether its video starts muted. */
public class AdConfig {
    private boolean muted;

    public AdConfig setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }
}
