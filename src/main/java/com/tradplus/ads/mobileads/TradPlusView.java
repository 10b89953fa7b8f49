package com.tradplus.ads.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.util.Utils;
import com.tradplus.ads.mobileads.factories.CustomEventInterstitialFactory;
import com.tradplus.ads.mobileads.factory.InterstitialFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The view of one TradPlus ad unit: its AdLoader fetches the unit's config and walks the waterfall,
 * and each source is loaded here through its network adapter. A full-screen slot hands the adapter
 * to its interstitial; a banner, native or splash ad is told to the view's listener, and a failed
 * source moves the waterfall on. A loaded banner loads again after the config's refresh time (ms).
 */
public class TradPlusView extends FrameLayout implements CustomEventInterstitial.CustomEventInterstitialListener {
    /** What the owner of a banner, native or splash view hears. */
    public interface AdViewListener {
        void onAdLoaded(TPBaseAd ad);

        void onAdFailed(TPError error);

        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }

    final AdLoader adLoader;
    private final AdFormat adFormat;
    TradPlusInterstitial interstitial;
    CustomInterstitialAdapter interstitialAdapter;
    private CustomEventInterstitial customEvent;
    private AdViewListener listener;
    private String requestId = "";
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public TradPlusView(Context context, AdFormat adFormat) {
        super(context);
        this.adFormat = adFormat;
        adLoader = new AdLoader(context, this);
    }

    public void setAdUnitId(String adUnitId) {
        adLoader.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adLoader.adUnitId;
    }

    /** The size a native ad is loaded for; a native unit loads only once it is set. */
    public void setAdSize(int width, int height) {
        adLoader.adWidth = width;
        adLoader.adHeight = height;
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public AdLoader getAdViewController() {
        return adLoader;
    }

    public TradPlusInterstitial getInterstitial() {
        return interstitial;
    }

    public String getRequestId() {
        return interstitial != null ? interstitial.getRequestId() : requestId;
    }

    public boolean isTxadnetExpressAd() {
        return false;
    }

    public String getAdType() {
        return adLoader.getAdType();
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /** Told when a load starts; nothing here waits on the view's ready state. */
    public void setFluteViewReady(boolean ready) {
    }

    /** The name of the native ad layout that the app gives; none here. */
    public String getAdLayoutName() {
        return "";
    }

    public String getAdLayoutNameEx() {
        return "";
    }

    /** The source that loaded, as the public listeners get it. */
    public TPAdInfo getAdInfo() {
        return new TPAdInfo(getAdUnitId(), adLoader.configResponse, adLoader.getFirstWaterfall());
    }

    public void loadAd() {
        removeCallbacks(refresh);
        requestId = UUID.randomUUID().toString();
        adLoader.retryLoad();
    }

    public void loadCustomEvent(String className, Map<String, String> params) {
        if (interstitial != null) {
            interstitialAdapter = InterstitialFactory.create(this, className, params, Utils.generateUniqueId());
            if (interstitialAdapter.isDestroyed) {
                interstitial.onCustomEventInterstitialFailed(new TPError(13, "No adapter for " + adLoader.getAdName()));
                return;
            }
            interstitialAdapter.listener = interstitial;
            interstitialAdapter.loadInterstitial();
            return;
        }
        if (customEvent != null) {
            customEvent.onInvalidate();
        }
        try {
            customEvent = CustomEventInterstitialFactory.create(className);
        } catch (Exception e) {
            customEvent = null;
            onInterstitialFailed(new TPError(13, "No adapter for " + adLoader.getAdName()));
            return;
        }
        String refreshTime = params.get("refreshTime");
        if (refreshTime != null) {
            postDelayed(refresh, Long.parseLong(refreshTime));
        }
        customEvent.loadInterstitial(getContext(), this, new HashMap<String, Object>(), params);
    }

    public void destroy() {
        removeCallbacks(refresh);
        if (customEvent != null) {
            customEvent.onInvalidate();
            customEvent = null;
        }
        if (interstitialAdapter != null) {
            interstitialAdapter.invalidate();
        }
        adLoader.destroy();
        listener = null;
    }

    @Override
    public void onInterstitialLoad() {
    }

    @Override
    public void onInterstitialLoaded() {
        if (listener != null) {
            listener.onAdLoaded(customEvent instanceof TPBaseAdapter ? ((TPBaseAdapter) customEvent).getLoadedAd() : null);
        }
    }

    @Override
    public void onInterstitialFailed(TPError error) {
        removeCallbacks(refresh);
        if (!adLoader.loadNextWaterfall() && listener != null) {
            listener.onAdFailed(error);
        }
    }

    @Override
    public void onInterstitialShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onLeaveApplication() {
        onInterstitialClicked();
    }

    @Override
    public void onInterstitialDismissed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialRewarded(String name, int amount) {
    }
}
