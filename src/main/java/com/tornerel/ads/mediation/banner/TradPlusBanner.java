/*
 * Adapts a TradPlus banner to the CustomBanner contract. The constructor initializes the SDK with
 * the app id from the line item's server extras, creates the TPBanner with its listener and places
 * it in a FrameLayout, so the view exists as soon as the object is built. loadAd requests the ad
 * unit id from the same extras. A successful load is reported at once, while shown is reported
 * only when the InteractionTracker sees the container.
 */
package com.tornerel.ads.mediation.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.track.InteractionTracker;
import com.tornerel.ads.core.api.ad.track.SimpleImpressionListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.mediation.helper.TradPlusHelper;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

public class TradPlusBanner extends CustomBanner {
    private FrameLayout container;
    /**
     * Kept for loadAd, which reads the ad unit id from its server extras.
     */
    private ILineItem lowerLineItem;
    private TPBanner banner;

    @Override
    public String getNetworkSdkVersion() {
        return TradPlusHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return TradPlusHelper.getMediationVersion();
    }

    public TradPlusBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);
        TradPlusHelper.init(context, TradPlusHelper.getAppId(lineItem.getServerExtras()));
        lowerLineItem = lineItem;
        banner = new TPBanner(context);
        banner.setAdListener(new BannerAdListener() {
            @Override
            public void onBannerRefreshed() {
                LogUtil.d(TAG, "onBannerRefreshed");
            }

            @Override
            public void onAdLoaded(final TPAdInfo info) {
                LogUtil.d(TAG, "onAdLoaded: " + info);
                getAdListener().onAdLoaded();

                // Impression tracking starts on load, against the container; the secondary line
                // item from this load's info and onAdShown follow only when the tracker fires.
                new InteractionTracker().trackImpression(container, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        LogUtil.d(TAG, "onImpression");
                        setSecondaryLineItem(TradPlusHelper.generateSecondaryLineItem(TAG, info));
                        getAdListener().onAdShown();
                    }
                });
            }

            @Override
            public void onAdImpression(TPAdInfo adInfo) {
                LogUtil.d(TAG, "onAdImpression: " + adInfo);
            }

            @Override
            public void onAdClicked(TPAdInfo adInfo) {
                LogUtil.d(TAG, "onAdClicked: " + adInfo);
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdClosed(TPAdInfo adInfo) {
                LogUtil.d(TAG, "onAdClosed: " + adInfo);
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdLoadFailed(TPAdError error) {
                LogUtil.d(TAG, "onAdLoadFailed, code is: " + error.getErrorCode() + ", message is: " + error.getErrorMsg());
                getAdListener().onAdFailedToLoad(TradPlusHelper.getAdError(error));
            }

            @Override
            public void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
                LogUtil.e(TAG, "onAdShowFailed, code is: " + error.getErrorCode() + ", message is: " + error.getErrorMsg());
            }
        });

        // Built before any load can start, so getAdView returns this container once construction
        // completes.
        container = new FrameLayout(context);
        container.addView(banner);
    }

    @Override
    protected void loadAd() {
        banner.loadAd(TradPlusHelper.getAdUnitId(lowerLineItem.getServerExtras()));
    }

    @Override
    public View getAdView() {
        return container;
    }

    @Override
    protected void destroy() {
        // Releases the TPBanner; the container is left as it is.
        banner.onDestroy();
    }
}
