/*
 * Loads a MoPub banner for the TradPlus mediation layer. loadCustomAd checks the placement id,
 * picks a size code from the payload and initializes the MoPub SDK through MopubInitManager; once
 * that succeeds, startLoad builds a MoPubView with auto-refresh off. MoPubView callbacks then
 * report load success or failure to mLoadAdapterListener, and clicks to the TPBannerAdImpl created
 * on load. clean detaches and destroys the view.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.util.Views;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.Map;

public class MoPubTwitterBanner extends TPBannerAdapter implements MoPubView.BannerAdListener {

    private static final String TAG = "MopubBanner";
    private MoPubView mMoPubView;
    private TPBannerAdImpl mTpBannerAd;
    private String mAdSize;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, final Map<String, String> payload) {//Used to execute a third-party network SDK to initiate an ad request.
        // Without a load listener no result could be reported, so the request is dropped silently.
        if (mLoadAdapterListener == null) {
            return;
        }
        if (serverExtrasAreValid(payload)) {
            final String placementId = payload.get("placementId");
            Log.d(TAG, "banner size == " + payload.get("ad_size" + placementId)) ; // get custom field
            // The size is read from a key that joins "ad_size" with the placement id; a missing
            // value or "0" falls back to code "1", the 50-high size.
            if (payload.get("ad_size" + placementId) == null || "0".equals(payload.get("ad_size" + placementId))) {
                mAdSize = "1";
            } else {
                mAdSize = payload.get("ad_size" + placementId);
            }
            MopubInitManager.getInstance().initSDK(context, localExtras, payload, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    startLoad(context, placementId);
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

    private void startLoad(Context context, String placementId) {
        //Used to execute a third-party network SDK to initiate an ad request
        mMoPubView = new MoPubView(context);
        mMoPubView.setAdUnitId(placementId);
        // With auto-refresh off, the view loads only when loadAd is called here.
        mMoPubView.setAutorefreshEnabled(false);
        mMoPubView.setAdSize(calculateAdSize(mAdSize));
        mMoPubView.setBannerAdListener(this);
        // A NoClassDefFoundError, raised when MoPub classes are absent at runtime, is reported as
        // a load failure rather than propagating.
        try {
            mMoPubView.loadAd(calculateAdSize(mAdSize));
        }catch (NoClassDefFoundError e){
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Third-party network failed to provide an ad."));
        }
    }

    @Override
    public void clean() {
        //Used to release the resources used by custom ads, to avoid resource leakage.
        if (mMoPubView != null) {

            // The view is removed from its parent and its listener is cleared before destroy. The
            // field is then nulled, so onBannerLoaded ignores a late load.
            Views.removeFromParent(mMoPubView);
            mMoPubView.setBannerAdListener(null);
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        if (mTpBannerAd != null) {
            mTpBannerAd.adClicked();// Used to push the event of a third-party network comprehensive ad SDK
        }
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
        //Ad load failed callback
        if (mLoadAdapterListener != null) {
            mLoadAdapterListener.loadAdapterLoadFailed(MopubErrorUtil.getTradPlusErrorCode("Third-party network failed to provide an ad.", errorCode));
        }
    }

    @Override
    public void onBannerLoaded(final MoPubView moPubView) {//Ad load succeeded callback
        // A load callback that arrives after clean has nulled the view is ignored.
        if (mMoPubView == null) {
            return;
        }
        mTpBannerAd = new TPBannerAdImpl(null, mMoPubView);

        if (mLoadAdapterListener != null) {
            mLoadAdapterListener.loadAdapterLoaded(mTpBannerAd);
        }

        // The display is reported straight after the load is handed over, not when the banner is
        // attached to the screen.
        mTpBannerAd.adShown();//Reports the ad display to the comprehensive ad SDK
    }


    private boolean localExtrasAreValid(Map<String, Object> localExtras) {
        return localExtras.get("com_tp_ad_width") instanceof Integer &&
                localExtras.get("com_tp_ad_height") instanceof Integer;
    }

    /**
     * Valid only when placementId is present and non-empty; the payload map itself must not be
     * null.
     */
    private boolean serverExtrasAreValid(Map<String, String> payload) {
        final String placementId = payload.get("placementId");
        return (placementId != null && placementId.length() > 0);
    }

    @Override
    public String getNetworkName() {
        return RequestUtils.getInstance().getCustomAs("3");
    }

    @Override
    public String getNetworkVersion() {
        return "5.17.0";
    }

    /**
     * Maps size codes "1" to 50, "2" to 250 and "3" to 90; any other code, for example "5", falls
     * back to 50. adSize must not be null, which loadCustomAd ensures before startLoad runs.
     */
    private MoPubView.MoPubAdSize calculateAdSize(String adSize) {
        if (adSize.equals("1")) {
            return MoPubView.MoPubAdSize.HEIGHT_50;
        } else if (adSize.equals("2")) {
            return MoPubView.MoPubAdSize.HEIGHT_250;
        } else if (adSize.equals("3")) {
            return MoPubView.MoPubAdSize.HEIGHT_90;
        }
        return MoPubView.MoPubAdSize.HEIGHT_50;
    }
}
