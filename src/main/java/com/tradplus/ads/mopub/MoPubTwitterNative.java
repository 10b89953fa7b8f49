/*
 * Requests a MoPub native ad for TradPlus mediation and wraps the result in MopubNativeAd.
 * loadCustomAd reads the placement id and an optional image-download flag, then initializes the
 * MoPub SDK. startLoad builds a MoPubNative whose listener either wraps a successful ad and passes
 * it to downloadAndCallback, or reports the failure. A renderer that accepts every ad but creates
 * and fills no view is registered before the request. clean destroys the request object.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Map;

public class MoPubTwitterNative extends TPNativeAdapter {
    private MoPubNative mMoPubNative;
    private MopubNativeAd mopubNativeAd;
    /**
     * Held weakly so a pending load does not keep the context alive; if it is collected before
     * onNativeLoad, the loaded ad is dropped without a callback.
     */
    private WeakReference<Context> mContextWeakReference;
    private boolean mNeedDownloadImg = false;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, final Map<String, String> payload) {
        mContextWeakReference = new WeakReference<Context>(context);
        if (extrasAreValid(payload)) {
            final String adUnitId = payload.get("placementId");
            if (localExtras != null && localExtras.size() > 0) {
                // The flag is set only when extras hold the exact String "true" under
                // need_down_load_img; a Boolean true or any other value leaves it false.
                if (localExtras.containsKey("need_down_load_img") && localExtras.get("need_down_load_img").equals("true")) {
                    mNeedDownloadImg = true;
                }
            }
            MopubInitManager.getInstance().initSDK(context,localExtras, payload, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    startLoad(context,adUnitId);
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

    private void startLoad(Context context, String adUnitId) {
        mMoPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) { // ads load successfully
                // The context captured at load time is re-read from the weak reference, shadowing
                // the startLoad parameter.
                Context context = mContextWeakReference.get();
                if (context == null) {
                    return;
                }
                mopubNativeAd = new MopubNativeAd(context, nativeAd);
                downloadAndCallback(mopubNativeAd, mNeedDownloadImg);
            }

            @Override
            public void onNativeFail(final NativeErrorCode errorCode) { // ads load failed
                mLoadAdapterListener.loadAdapterLoadFailed(MopubErrorUtil.getTradPlusNativeErrorCode("Third-party network failed to provide an ad.", errorCode));
            }
        });
        // Only title, text, icon, main image and call-to-action assets are requested.
        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        final RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets)
                .build();
        // The renderer claims support for every ad yet returns no view and draws nothing, so no
        // view is built here.
        mMoPubNative.registerAdRenderer(new MoPubAdRenderer() {
            @Override
            public View createAdView(Context context, ViewGroup parent) {
                return null;
            }

            @Override
            public void renderAdView(View view, BaseNativeAd baseNativeAd) {

            }

            @Override
            public boolean supports(BaseNativeAd nativeAd) {
                return true;
            }
        });
        mMoPubNative.makeRequest(requestParameters);
    }

    @Override
    public void clean() {
        // Only the native request is destroyed; the field and the wrapped MopubNativeAd are kept.
        if (mMoPubNative != null){
            mMoPubNative.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return RequestUtils.getInstance().getCustomAs("3");
    }

    private boolean extrasAreValid(Map<String, String> payload) {
        // Only the presence of the placementId key is checked; its value is not inspected.
        return payload.containsKey("placementId");
    }

    @Override
    public String getNetworkVersion() {
        return "5.17.0";
    }
}
