/*
 * Wraps an AppLovin MAX interstitial in the CustomInterstitial contract and turns MAX callbacks
 * into calls on getAdListener(). The constructor starts helper initialization only when it is
 * given an Activity. loadAd checks the manifest key and the Activity context, then holds the real
 * request until the helper reports that the SDK is initialized. loadMaxAd creates the
 * MaxInterstitialAd that isReady, show and destroy use later, so show needs a load to have
 * succeeded first.
 */
package com.tornerel.ads.mediation.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.AppLovinMaxHelper;

public class AppLovinMaxInterstitial extends CustomInterstitial {

    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Holds the raw constructor Context, because the MAX ad and helper init both need it cast to
     * Activity; every Activity check below reads this field.
     */
    private Context context;
    private ILineItem lineItem;

    @Override
    public String getNetworkSdkVersion() {
        return AppLovinMaxHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return AppLovinMaxHelper.getMediationVersion();
    }

    public AppLovinMaxInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
        this.lineItem = lineItem;
        // With any other Context, no init starts here and loadAd later fails with INVALID_REQUEST.
        if (context instanceof Activity) {
            AppLovinMaxHelper.init(((Activity) context));
        }
    }

    @Override
    protected void loadAd() {
        // The key check runs first, so a missing key is reported even when the context is also not
        // an Activity.
        if (!AppLovinMaxHelper.hasAppLovinKeyMetaData(context)) {
            getAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAppLovinKeyNotSetError());
            return;
        }
        if (!(context instanceof Activity)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context must be Activity"));
            return;
        }

        // A load requested before SDK initialization finishes is deferred through this callback
        // rather than failing.
        AppLovinMaxHelper.registerInitListener(new AppLovinMaxHelper.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                LogUtil.d(TAG, "onSdkInitialized");
                loadMaxAd();
            }
        });
    }

    private void loadMaxAd() {
        // Consent is applied before the ad object is created and loaded, so the request carries
        // the current consent state.
        AppLovinMaxHelper.setGdprConsent(context);
        maxInterstitialAd = new MaxInterstitialAd(AppLovinMaxHelper.getAdUnitId(lineItem.getServerExtras()), (Activity) context);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdLoaded", ad);
                // The secondary line item is built from the loaded MaxAd before onAdLoaded fires,
                // so listeners already see it set.
                setSecondaryLineItem(AppLovinMaxHelper.generateSecondaryLineItem(TAG, ad));
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdDisplayed", ad);
                getAdListener().onAdShown();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdHidden", ad);
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdClicked", ad);
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.e(TAG, "onAdLoadFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
                getAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAdError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure is only logged; no listener callback is made for it.
                AppLovinMaxHelper.logMaxAd(TAG, "onAdDisplayFailed", ad);
                LogUtil.e(TAG, "onAdDisplayFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
            }
        });
        
        maxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdRevenuePaid", ad);
            }
        });
        
        // Load the ad
        maxInterstitialAd.loadAd();
    }

    @Override
    protected boolean isReady() {
        // Stays null until loadMaxAd runs, so this returns false both before SDK initialization
        // and before any load.
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }

    @Override
    protected void show(@Nullable Activity activity) {
        // Set mute state before showing
        applyMuteSetting();

        // See if we have a valid sceneId.
        String sceneId = getSceneId();
        LogUtil.d(TAG, "show sceneId: " + sceneId);

        if (!TextUtils.isEmpty(sceneId)) {
            // A non-empty scene id is passed as the MAX placement; null or "" falls back to the
            // plain showAd call.
            maxInterstitialAd.showAd(sceneId);
        } else {
            maxInterstitialAd.showAd();
        }
    }

    private void applyMuteSetting() {
        boolean isMuted = getAdConfig().isMuted();
        LogUtil.d(TAG, "AdConfig Muted: " + isMuted);
        // The mute flag is read from the ad config at show time, so a config change made after
        // loading still applies.
        AppLovinMaxHelper.setMuted(TAG, context, isMuted);
    }

    @Override
    protected void destroy() {
        // Covers destroy running before SDK initialization ever reached loadMaxAd.
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
    }
}
