package com.tornerel.ads.core.api.listener;

/** An interstitial ad's events, with its video's start and end. */
public interface InterstitialAdListener extends AdListener {
    void onVideoStarted();

    void onVideoCompleted();
}
