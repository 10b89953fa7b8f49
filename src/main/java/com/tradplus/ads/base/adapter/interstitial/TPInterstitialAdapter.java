/*
 * Narrows the base adapter to interstitials and makes clean a no-op that subclasses may override.
 */
package com.tradplus.ads.base.adapter.interstitial;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** A network's interstitial adapter. */
public abstract class TPInterstitialAdapter extends TPBaseAdapter {
    @Override
    public void clean() {
    }
}
