package com.tradplus.ads.mobileads.interstitial.manager;

/** The full-screen ad managers' base. */
public abstract class BaseInterstitialManager {
    /** Told of a managed ad's show. */
    public interface ShowListener {
    }
}
