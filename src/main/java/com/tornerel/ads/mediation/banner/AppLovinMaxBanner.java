/*
 * Adapts an AppLovin MAX banner to the CustomBanner contract. The constructor starts SDK
 * initialization when given an Activity, and loadAd checks the request before waiting for the SDK
 * init callback. Only after that callback does createAndLoadAd build the MaxAdView, pick its
 * format from the line item's banner size and wrap it in a centered FrameLayout, which getAdView
 * returns. MAX callbacks are translated for the base class listener: load success and failure,
 * clicks, and collapse as close. Shown is reported only after a revenue callback arrives and the
 * InteractionTracker then sees an impression on the container.
 */
package com.tornerel.ads.mediation.banner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tornerel.ads.core.api.ad.track.InteractionTracker;
import com.tornerel.ads.core.api.ad.track.SimpleImpressionListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.mediation.helper.AppLovinMaxHelper;

public class AppLovinMaxBanner extends CustomBanner {
    /**
     * Kept so it can be checked for an Activity, which both SDK initialization and the MaxAdView
     * constructor need.
     */
    private Context context;
    private ILineItem lineItem;
    /**
     * Created only in createAndLoadAd, so it is null if loadAd stopped at a check or the SDK has
     * not yet reported initialization.
     */
    private MaxAdView adView;
    /**
     * Wrapper handed to the host through getAdView and watched by the impression tracker; it is
     * null until createAndLoadAd runs.
     */
    private FrameLayout container;

    @Override
    public String getNetworkSdkVersion() {
        return AppLovinMaxHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return AppLovinMaxHelper.getMediationVersion();
    }

    public AppLovinMaxBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
        this.lineItem = lineItem;

        // A non-Activity context skips initialization here, and loadAd later rejects it with an
        // invalid-request error.
        if (this.context instanceof Activity) {
            AppLovinMaxHelper.init((Activity) this.context);
        }
    }

    @Override
    public View getAdView() {
        return container;
    }

    @Override
    protected void loadAd() {
        // The checks run in order and each stops at the first failure with a single
        // onAdFailedToLoad: missing AppLovin key metadata, then a non-Activity context, then a
        // 320x50 request on a tablet.
        if (!AppLovinMaxHelper.hasAppLovinKeyMetaData(context)) {
            getAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAppLovinKeyNotSetError());
            return;
        }

        if (!(context instanceof Activity)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("Context must be Activity"));
            return;
        }

        if (AppLovinSdkUtils.isTablet(context)
                && lineItem.getBannerAdSize() == BannerAdSize.BANNER_320_50) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("AppLovin Max can't request 320*50 in tablet, please use 728*90"));
            return;
        }

        // Loading is deferred: nothing is created until the helper reports the SDK as initialized,
        // and createAndLoadAd runs from that callback.
        AppLovinMaxHelper.registerInitListener(new AppLovinMaxHelper.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                LogUtil.d(TAG, "onSdkInitialized");
                createAndLoadAd();
            }
        });
    }

    /**
     * Maps 300x250 to MREC and 728x90 to LEADER; 320x50 and any other size fall through to BANNER,
     * so an unmapped size still requests a standard banner.
     */
    private MaxAdFormat resolveAdFormat(ILineItem lineItem) {
        BannerAdSize size = lineItem.getBannerAdSize();
        MaxAdFormat result;
        switch (size) {
            case BANNER_300_250:
                result = MaxAdFormat.MREC;
                break;
            case BANNER_728_90:
                result = MaxAdFormat.LEADER;
                break;
            case BANNER_320_50:
            default:
                result = MaxAdFormat.BANNER;
        }

        return result;
    }

    private void createAndLoadAd() {
        // Consent is applied before the view is built and the request is sent.
        AppLovinMaxHelper.setGdprConsent(context);
        MaxAdFormat adFormat = resolveAdFormat(lineItem);
        adView = new MaxAdView(AppLovinMaxHelper.getAdUnitId(lineItem.getServerExtras()), adFormat, (Activity) context);

        // The ad view is sized from the format's own dp size converted to pixels, so an MREC keeps
        // MREC dimensions whatever the host layout, and it is centered when the parent is larger.
        AppLovinSdkUtils.Size adSize = adFormat.getSize();
        container = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ScreenUtil.dp2px(context, adSize.getWidth()), ScreenUtil.dp2px(context, adSize.getHeight()));
        layoutParams.gravity = Gravity.CENTER;
        container.addView(adView, layoutParams);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdLoaded", ad);
                // The secondary line item records the ad MAX returned; it is set again on
                // impression from the revenue callback's ad.
                setSecondaryLineItem(AppLovinMaxHelper.generateSecondaryLineItem(TAG, ad));
                // Auto-refresh is stopped so the SDK does not replace the creative that was just
                // reported as loaded.
                adView.stopAutoRefresh();
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.e(TAG, "onAdLoadFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
                getAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAdError(error));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdDisplayed", ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdDisplayFailed", ad);
                LogUtil.e(TAG, "onAdDisplayFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdClicked", ad);
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdExpanded", ad);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdCollapsed", ad);
                // A collapse is what the host sees as the ad closing; onAdHidden and onAdExpanded
                // only log.
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdHidden", ad);
            }
        });

        // onAdShown is not driven by onAdDisplayed; it needs a paid-revenue callback followed by
        // the tracker seeing the container.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdRevenuePaid", ad);

                new InteractionTracker().trackImpression(container, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        LogUtil.d(TAG, "onImpression");
                        setSecondaryLineItem(AppLovinMaxHelper.generateSecondaryLineItem(TAG, ad));
                        getAdListener().onAdShown();
                    }
                });
            }
        });

        adView.loadAd();
    }

    @Override
    protected void destroy() {
        // The view only exists once the SDK has initialized and a load was started
        if (adView != null) {
            adView.destroy();
        }
    }
}
