package com.tornerel.ads.core.internal.listener;

/** A line item's video start and end, by its config id. */
public interface VideoPlayListener {
    void onVideoStarted(String configId);

    void onVideoCompleted(String configId);
}
