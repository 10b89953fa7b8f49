package com.tradplus.ads.base.adapter.nativead;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;

/** A network's native adapter. */
public abstract class TPNativeAdapter extends TPBaseAdapter {
    /** Tells of the loaded ad; its images are fetched by the view that shows it. */
    protected void downloadAndCallback(TPBaseAd ad, boolean needDownloadImage) {
        mLoadAdapterListener.loadAdapterLoaded(ad);
    }
}
