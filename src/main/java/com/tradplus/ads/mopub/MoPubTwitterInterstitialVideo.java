/*
 * Loads and shows MoPub rewarded ads for TradPlus mediation, routing the SDK's callbacks by ad
 * unit id. loadCustomAd stores the placement id plus an optional user id and custom data. It then
 * registers the load listener with the shared MopubInterstitialCallbackRouter under that id,
 * initializes the SDK and starts the load. The single MoPubRewardedAdListener looks up listeners
 * in the router by the ad unit id each callback names. Load events reach the listener registered
 * at load, and show events reach the listener added in showAd, so showAd must run before show
 * callbacks can be delivered.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAdManager;
import com.mopub.mobileads.MoPubRewardedAds;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.Map;
import java.util.Set;

public class MoPubTwitterInterstitialVideo extends TPRewardAdapter {
    private static final String TAG = "MopubRewardedVideo";
    private String mAdUnitId;
    private String userId;
    private String customData;
    private MopubInterstitialCallbackRouter mCallbackRouter;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, final Map<String, String> payload) {
        if (mLoadAdapterListener == null) {
            return;
        }
        if (extrasAreValid(payload)) {
            mAdUnitId = payload.get("placementId");
            // Null or empty extras leave userId and customData null, while missing values in
            // non-empty extras become empty strings. Either way startLoad skips the request
            // parameters.
            if (localExtras != null && localExtras.size() > 0) {
                userId = (String) localExtras.get("user_id");
                customData = (String) localExtras.get("custom_data");
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
                if (TextUtils.isEmpty(customData)) {
                    customData = "";
                }
            }
            mCallbackRouter = MopubInterstitialCallbackRouter.getInstance();
            // Registration happens before SDK init so the router already holds this load listener
            // when the SDK's load callback names the ad unit id.
            mCallbackRouter.addListener(mAdUnitId, mLoadAdapterListener);
            MopubInitManager.getInstance().initSDK(context, localExtras, payload, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    startLoad();
                }

                @Override
                public void onFailed(String code, String msg) {
                    mLoadAdapterListener.loadAdapterLoadFailed(new TPError(msg));
                }
            });
        } else {
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
        }
    }

    private void startLoad() {
        // The listener is set through a static MoPub call, not on an ad object; the router lookup
        // by ad unit id is what delivers events to the matching TradPlus listeners.
        MoPubRewardedAds.setRewardedAdListener(mMoPubRewardedAdListener);
        // Request parameters are sent only when both values are non-empty, and only the user id
        // goes into them; customData is passed at show time instead.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(customData)) {
            Log.i(TAG, "RewardData: userId : " + userId + " , customData : " + customData);
            final MoPubRewardedAdManager.RequestParameters requestParameters = new MoPubRewardedAdManager.RequestParameters("", "", null, userId);
            MoPubRewardedAds.loadRewardedAd(mAdUnitId, requestParameters);
        } else {
            MoPubRewardedAds.loadRewardedAd(mAdUnitId);
        }
    }

    @Override
    public void showAd() {
        // The show listener is registered before the availability check, so the error below and
        // later show callbacks are both looked up through the router.
        if (mCallbackRouter != null && mShowListener != null) {
            mCallbackRouter.addShowListener(mAdUnitId, mShowListener);
        }
        if (MoPubRewardedAds.hasRewardedAd(mAdUnitId)) {//methods：hasRewardedAd()
            // Non-empty custom data is passed along with the show call.
            if (!TextUtils.isEmpty(customData)) {
                MoPubRewardedAds.showRewardedAd(mAdUnitId, customData);//methods：showRewardedAd
            } else {
                MoPubRewardedAds.showRewardedAd(mAdUnitId);//methods：showRewardedAd
            }
        } else {
            if (mCallbackRouter.getShowListener(mAdUnitId) != null) {
                mCallbackRouter.getShowListener(mAdUnitId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
            }
        }
    }

    private final MoPubRewardedAdListener mMoPubRewardedAdListener = new MoPubRewardedAdListener() {

        @Override
        public void onRewardedAdLoadSuccess(@NonNull String adUnitId) {
            Log.i(TAG, "onRewardedVideoLoadSuccess: ");
            if (mCallbackRouter.getListener(adUnitId) != null) {
                // Success passes no ad object; readiness is later checked through MoPubRewardedAds
                // by ad unit id.
                mCallbackRouter.getListener(adUnitId).loadAdapterLoaded(null);
            }
        }

        @Override
        public void onRewardedAdLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.i(TAG, "onRewardedVideoLoadFailure: errorCode :" + errorCode.name());
            if (mCallbackRouter.getListener(adUnitId) != null) {
                mCallbackRouter.getListener(adUnitId).loadAdapterLoadFailed(MopubErrorUtil.getTradPlusErrorCode("Third-party network failed to provide an ad.", errorCode));
            }
        }

        @Override
        public void onRewardedAdStarted(@NonNull String adUnitId) {
            Log.i(TAG, "onRewardedVideoStarted: ");
            if (mCallbackRouter.getShowListener(adUnitId) != null) {
                mCallbackRouter.getShowListener(adUnitId).onAdVideoStart();
            }
        }

        @Override
        public void onRewardedAdShowError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.i(TAG, "onRewardedAdShowError: errorCode : " + errorCode.name());
            if (mCallbackRouter.getShowListener(adUnitId) != null) {
                mCallbackRouter.getShowListener(adUnitId).onAdVideoError(MopubErrorUtil.getTradPlusErrorCode("Didn't find valid adv.Show Failed", errorCode));
            }
        }

        @Override
        public void onRewardedAdClicked(@NonNull String adUnitId) {
            Log.i(TAG, "onRewardedVideoClicked: ");
            if (mCallbackRouter.getShowListener(adUnitId) != null) {
                mCallbackRouter.getShowListener(adUnitId).onAdVideoClicked();
            }
        }

        @Override
        public void onRewardedAdClosed(@NonNull String adUnitId) {
            Log.i(TAG, "onRewardedVideoClosed: ");
            if (mCallbackRouter.getShowListener(adUnitId) != null) {
                mCallbackRouter.getShowListener(adUnitId).onAdVideoEnd();
            }
        }

        @Override
        public void onRewardedAdCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {//The reward callback delivers a set of ad unit ids, so each one is notified in the loop
            for (String adUnitId : adUnitIds) {
                Log.i(TAG, "onRewardedVideoCompleted: ");
                if (mCallbackRouter.getShowListener(adUnitId) != null) {
                    // onReward carries no amount or type; the MoPubReward argument is not read.
                    mCallbackRouter.getShowListener(adUnitId).onReward();
                }
            }
        }
    };

    @Override
    public boolean isReady() {
        // Readiness is asked of the SDK by ad unit id rather than tracked in this adapter.
        return MoPubRewardedAds.hasRewardedAd(mAdUnitId);
    }

    private boolean extrasAreValid(Map<String, String> payload) {
        final String adUnitId = payload.get("placementId");
        return (adUnitId != null && adUnitId.length() > 0);
    }

    @Override
    public String getNetworkName() {
        return RequestUtils.getInstance().getCustomAs("3");
    }

    @Override
    public String getNetworkVersion() {
        return "5.17.0";
    }
}
