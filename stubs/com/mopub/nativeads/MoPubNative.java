/*
 * Stand-in for the MoPub SDK: a native ad request for a unit. It answers with a native ad that has
 * the asked title and text assets.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Ignored here. The SDK keeps the renderer to draw the loaded ad's views.
     */
    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest(final RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Fill depends only on the unit id. A null or empty id is a configuration error,
                // and one starting with nofill gets no fill.
                if (adUnitId == null || adUnitId.isEmpty() || adUnitId.startsWith("nofill")) {
                    listener.onNativeFail(adUnitId == null || adUnitId.isEmpty()
                            ? NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR : NativeErrorCode.NETWORK_NO_FILL);
                    return;
                }
                listener.onNativeLoad(new NativeAd(
                        parameters.desiredAssets.contains(RequestParameters.NativeAdAsset.TITLE) ? "MoPub " + adUnitId : null,
                        parameters.desiredAssets.contains(RequestParameters.NativeAdAsset.TEXT) ? "A native ad" : null));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
