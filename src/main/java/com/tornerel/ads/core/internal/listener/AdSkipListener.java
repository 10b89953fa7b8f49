package com.tornerel.ads.core.internal.listener;

/** A line item's ad skipped by the user, by its config id. */
public interface AdSkipListener {
    void onAdSkipped(String configId);
}
