/*
 * Rewarded adapter base whose clean does nothing unless a subclass overrides it.
 */
package com.tradplus.ads.base.adapter.reward;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** A network's rewarded adapter. */
public abstract class TPRewardAdapter extends TPBaseAdapter {
    @Override
    public void clean() {
    }
}
