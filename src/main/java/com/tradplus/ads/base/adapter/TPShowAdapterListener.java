package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.common.TPError;

/** What a network adapter tells of an ad it shows. */
public interface TPShowAdapterListener {
    void onAdVideoStart();

    void onAdVideoClicked();

    void onAdVideoEnd();

    void onAdVideoError(TPError error);

    void onReward();
}
