package com.tradplus.ads.base.adapter.banner;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

/** A network's banner adapter. */
public abstract class TPBannerAdapter extends TPBaseAdapter {
}
