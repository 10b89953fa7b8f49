/*
 * Declares the five callbacks an ad reports, from load success or failure through shown, clicked
 * and closed.
 */
package com.tornerel.ads.core.api.listener;

/** An ad's events. */
public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(AdError adError);
}
