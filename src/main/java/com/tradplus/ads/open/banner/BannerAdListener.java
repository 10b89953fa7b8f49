/*
 * The app's callbacks for a TPBanner. The first loaded banner arrives through onAdLoaded and later
 * ones through onBannerRefreshed, which carries no info.
 */
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    void onAdLoaded(TPAdInfo info);

    void onBannerRefreshed();

    void onAdImpression(TPAdInfo info);

    void onAdClicked(TPAdInfo info);

    void onAdClosed(TPAdInfo info);

    void onAdLoadFailed(TPAdError error);

    void onAdShowFailed(TPAdError error, TPAdInfo info);
}
