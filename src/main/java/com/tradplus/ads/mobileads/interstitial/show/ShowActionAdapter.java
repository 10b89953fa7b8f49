package com.tradplus.ads.mobileads.interstitial.show;

import com.tradplus.ads.mobileads.callbacks.BaseCallback;

/** The show callbacks' marker. */
public final class ShowActionAdapter extends BaseCallback {
}
