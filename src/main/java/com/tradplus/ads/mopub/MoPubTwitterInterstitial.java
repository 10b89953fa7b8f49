/*
 * Loads and shows a MoPub interstitial for TradPlus mediation. loadCustomAd validates the
 * placement id and initializes the MoPub SDK. On success, startLoad creates a MoPubInterstitial on
 * the activity held by GlobalTradPlus and starts loading. Load callbacks go to
 * mLoadAdapterListener, while shown, clicked and dismissed events go to mShowListener. showAd only
 * displays after a completed load, and clean destroys the ad.
 */
package com.tradplus.ads.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.Map;

public class MoPubTwitterInterstitial extends TPInterstitialAdapter implements MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = "MopubInterstitial";
    private MoPubInterstitial mInterstitial;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, final Map<String, String> payload) {
        // Without a load listener no result could be reported, so the request is dropped silently.
        if (mLoadAdapterListener == null) {
            return;
        }
        if (extrasAreValid(payload)) {
            final String adUnitId = payload.get("placementId");
            MopubInitManager.getInstance().initSDK(context,localExtras, payload, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    startLoad(adUnitId);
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

    private void startLoad(String adUnitId) {
        // MoPubInterstitial is given the current activity from GlobalTradPlus, not the context
        // passed to loadCustomAd; with no activity the load fails at once.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            return;
        }
        mInterstitial = new MoPubInterstitial(activity, adUnitId);
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
    }

    @Override
    public void showAd() {
        // Showing needs a loaded, ready ad; otherwise the show listener receives an error and
        // nothing is displayed.
        if (mInterstitial != null && mInterstitial.isReady()) {//methods：isReady();
            mInterstitial.show();//methods：show();
        } else {
            if (mShowListener != null) {
                mShowListener.onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
            }
        }
    }

    @Override
    public void clean() {
        // Base cleanup runs first, then the MoPub ad is destroyed and the field nulled. After
        // that, isReady returns false and a late load callback is ignored.
        super.clean();
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    @Override
    public boolean isReady() {
        if (mInterstitial == null) {
            return false;
        }
        return mInterstitial.isReady();
    }

    private boolean extrasAreValid(Map<String, String> payload) {
        final String adUnitId =  payload.get("placementId");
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

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.i(TAG, "onInterstitialLoaded: ");
        // A load that finishes after clean has nulled the ad is not reported.
        if (mInterstitial == null) {
            return;
        }

        if (mLoadAdapterListener != null) {
            // Success is reported with no ad object; display goes through showAd on this adapter.
            mLoadAdapterListener.loadAdapterLoaded(null);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.i(TAG, "onInterstitialFailed: errorCode :" + errorCode.name());
        if (mLoadAdapterListener != null) {
            mLoadAdapterListener.loadAdapterLoadFailed(MopubErrorUtil.getTradPlusErrorCode("Third-party network failed to provide an ad.", errorCode));
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.i(TAG, "onInterstitialShown: ");
        if (mShowListener != null) {
            mShowListener.onAdVideoStart();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.i(TAG, "onInterstitialClicked: ");
        if (mShowListener != null) {
            mShowListener.onAdVideoClicked();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.i(TAG, "onInterstitialDismissed: ");
        if (mShowListener != null) {
            // Dismissal is reported to the show listener as the end of the ad.
            mShowListener.onAdVideoEnd();
        }
    }
}
