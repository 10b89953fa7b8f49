/*
 * Wraps an AppLovin MAX rewarded ad in the CustomRewardedVideo contract and forwards load, show,
 * click, close, video progress and reward events to getAdListener(). Construction starts helper
 * init for an Activity context. loadAd checks the manifest key and the Activity, then waits on the
 * helper's init callback before loadMaxAd gets the MaxRewardedAd and requests an ad. That field
 * stays null until then, and isReady and destroy allow for this; show expects an earlier
 * successful load.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.AppLovinMaxHelper;

public class AppLovinMaxRewardedVideo extends CustomRewardedVideo {

    private MaxRewardedAd maxRewardedAd;
    /**
     * The constructor Context, cast to Activity for helper init and for getting the rewarded ad;
     * loadAd rejects any non-Activity value.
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

    public AppLovinMaxRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
        this.lineItem = lineItem;
        // Init starts only for an Activity; for any other Context loadAd ends with
        // INVALID_REQUEST.
        if (context instanceof Activity) {
            AppLovinMaxHelper.init(((Activity) context));
        }
    }

    @Override
    protected void loadAd() {
        // Checked before the Activity test, so a missing key wins when both conditions fail.
        if (!AppLovinMaxHelper.hasAppLovinKeyMetaData(context)) {
            getAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAppLovinKeyNotSetError());
            return;
        }
        if (!(context instanceof Activity)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context must be Activity"));
            return;
        }

        // The load waits until the helper reports SDK initialization, so a request made earlier is
        // deferred, not failed.
        AppLovinMaxHelper.registerInitListener(new AppLovinMaxHelper.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                LogUtil.d(TAG, "onSdkInitialized");
                loadMaxAd();
            }
        });
    }

    private void loadMaxAd() {
        // Consent is set before the ad is obtained and loaded so this request uses the current
        // state.
        AppLovinMaxHelper.setGdprConsent(context);
        // The instance comes from getInstance, keyed by the ad unit id in the server extras, and
        // both listeners are attached to it before loadAd.
        maxRewardedAd = MaxRewardedAd.getInstance(AppLovinMaxHelper.getAdUnitId(lineItem.getServerExtras()), (Activity) context);
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdLoaded", ad);
                // Sets the secondary line item from the loaded MaxAd before onAdLoaded, so
                // listeners can read it in that callback.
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
                // Only logged; no listener callback reports a display failure.
                AppLovinMaxHelper.logMaxAd(TAG, "onAdDisplayFailed", ad);
                LogUtil.e(TAG, "onAdDisplayFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onRewardedVideoStarted", ad);
                // Video start and completion are separate events here; the reward itself arrives
                // through onUserRewarded.
                getAdListener().onVideoStarted();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onRewardedVideoCompleted", ad);
                getAdListener().onVideoCompleted();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                AppLovinMaxHelper.logMaxAd(TAG, "onUserRewarded, reward: " + reward.toString(), ad);
                // Label and amount map straight onto a RewardItem; for example, a reward labelled
                // "coins" with amount 10 becomes RewardItem("coins", 10).
                getAdListener().onRewarded(new RewardedVideoAd.RewardItem(reward.getLabel(), reward.getAmount()));
            }
        });

        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                AppLovinMaxHelper.logMaxAd(TAG, "onAdRevenuePaid", ad);
            }
        });

        // Load the ad
        maxRewardedAd.loadAd();
    }

    @Override
    protected boolean isReady() {
        // Returns false until loadMaxAd has assigned the field and MAX reports a loaded ad.
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    @Override
    protected void show(@Nullable Activity activity) {
        // Set mute state before showing
        applyMuteSetting();

        // See if we have a valid sceneId.
        String sceneId = getSceneId();
        LogUtil.d(TAG, "show sceneId: " + sceneId);

        // A non-empty scene id becomes the MAX placement; null or "" uses the showAd overload with
        // no placement.
        if (!TextUtils.isEmpty(sceneId)) {
            maxRewardedAd.showAd(sceneId);
        } else {
            maxRewardedAd.showAd();
        }
    }

    private void applyMuteSetting() {
        boolean isMuted = getAdConfig().isMuted();
        LogUtil.d(TAG, "AdConfig Muted: " + isMuted);
        // The mute flag is taken from the ad config at show time, so a later config change still
        // applies.
        AppLovinMaxHelper.setMuted(TAG, context, isMuted);
    }

    @Override
    protected void destroy() {
        // Covers destroy running before initialization ever led to loadMaxAd.
        if (maxRewardedAd != null) {
            maxRewardedAd.destroy();
        }
    }
}
