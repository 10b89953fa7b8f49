/*
 * Runs one slot through a small state machine: load sets LOADING and starts the view's loader, the
 * adapter's loaded or failed callback sets READY or FAILED, show sets SHOWING, and the dismiss
 * callback sets SHOWN. The constructor links the view back to this object, so for each source the
 * view builds an interstitial adapter whose listener is this object, and each adapter callback is
 * passed on here to the slot's listener.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.network.response.ConfigResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * One full-screen ad of a unit, kept in a slot of the interstitial manager: it loads its source of
 * the waterfall through its view's AdLoader and a network adapter, and tells its listener of the
 * load and of the show. It may be shown once.
 */
public class TradPlusInterstitial implements CustomInterstitialAdapter.AdapterCallback {
    /** What the slot's owner hears; loaded and dismissed are what the manager needs. */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(TradPlusInterstitial interstitial);

        void onInterstitialDismissed(TradPlusInterstitial interstitial);

        /**
         * The other callbacks default to doing nothing, so a listener overrides only what it uses.
         */
        default void onInterstitialFailed(TradPlusInterstitial interstitial, TPError error) {
        }

        default void onInterstitialShown(TradPlusInterstitial interstitial) {
        }

        default void onInterstitialClicked(TradPlusInterstitial interstitial) {
        }

        default void onInterstitialRewarded(TradPlusInterstitial interstitial) {
        }
    }

    /**
     * IDLE is only the starting value; load sets LOADING from any state, including FAILED and
     * SHOWN.
     */
    enum State {
        IDLE, LOADING, READY, FAILED, SHOWING, SHOWN
    }

    /** A show that has not closed after this long no longer holds its slot. */
    static final long SHOW_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    /** The source's load timeout in seconds; the adapter's default where none is set. */
    public static class AdConfig {
        private Integer adTimeoutDelay;

        public Integer getAdTimeoutDelay() {
            return adTimeoutDelay;
        }
    }

    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public final AdConfig adConfig = new AdConfig();
    public State mCurrentInterstitialState = State.IDLE;
    private final Context context;
    private final String adUnitId;
    private final TradPlusView interstitialView;
    private final Map<String, Object> localExtras = new HashMap<>();
    private InterstitialAdListener listener;
    private ConfigResponse.WaterfallBean waterfallBean;
    private String requestId;
    private String sceneId;
    private String adSourceEcpm;
    private String channelName = "";
    private String adSourcePId;
    private long shownAt;

    public TradPlusInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        interstitialView = new TradPlusView(context, AdFormat.INTERSTITIAL);
        // This back link is what sends TradPlusView.loadCustomEvent down its interstitial path
        // instead of the banner, native or splash path.
        interstitialView.interstitial = this;
        interstitialView.setAdUnitId(adUnitId);
    }

    public Context getActivity() {
        return context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return interstitialView.getAdType();
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public TradPlusView getInterstitialView() {
        return interstitialView;
    }

    /**
     * Built anew on each call from the loader's current config and this slot's waterfall source,
     * so it follows the latest setWaterfallBean.
     */
    public TPAdInfo getAdInfo() {
        return new TPAdInfo(adUnitId, interstitialView.adLoader.configResponse, waterfallBean);
    }

    public boolean isReadyState() {
        return mCurrentInterstitialState == State.READY;
    }

    /** Loaded, whether or not its network still holds the ad. */
    public boolean justReady() {
        return isReadyState();
    }

    /** Loaded, and its network still holds the ad. */
    public boolean isReady() {
        // With no adapter yet, or one that is not a TPBaseAdapter, only the state is checked; e.g.
        // READY with a TPBaseAdapter whose isReady is false gives false, so show does nothing.
        CustomEventInterstitial event = interstitialView.interstitialAdapter == null ? null
                : interstitialView.interstitialAdapter.customEvent;
        return isReadyState() && (!(event instanceof TPBaseAdapter) || ((TPBaseAdapter) event).isReady());
    }

    public boolean isLoadingState() {
        return mCurrentInterstitialState == State.LOADING;
    }

    public boolean isShowing() {
        return mCurrentInterstitialState == State.SHOWING;
    }

    /**
     * E.g. shown at time t and still SHOWING at t plus 31 minutes gives true, since that exceeds
     * the 30-minute limit; a dismissed ad is SHOWN and never times out.
     */
    public boolean isShowTimeOut() {
        return isShowing() && System.currentTimeMillis() - shownAt > SHOW_TIMEOUT_MILLIS;
    }

    /**
     * The state is set before the view starts loading, so a loaded or failed callback that arrives
     * during loadAd is not overwritten by LOADING.
     */
    public void load() {
        mCurrentInterstitialState = State.LOADING;
        interstitialView.loadAd();
    }

    /**
     * Does nothing unless isReady holds, so a call before a load completes, or a second call once
     * SHOWING, is ignored.
     */
    public void show() {
        if (!isReady()) {
            return;
        }
        // SHOWING is set before asking the adapter to show, so a dismiss the adapter reports
        // during showInterstitial still ends at SHOWN.
        mCurrentInterstitialState = State.SHOWING;
        shownAt = System.currentTimeMillis();
        interstitialView.interstitialAdapter.showInterstitial();
    }

    public void setAdSceneId(String sceneId) {
        this.sceneId = sceneId;
        localExtras.put("scene_id", sceneId);
    }

    public void setAdSourceEcpm(String adSourceEcpm) {
        this.adSourceEcpm = adSourceEcpm;
    }

    public String getAdSourceEcpm() {
        return adSourceEcpm;
    }

    public String getEcpm() {
        // Gives "0" until setWaterfallBean gives this slot its source.
        return waterfallBean == null ? "0" : waterfallBean.getEcpm();
    }

    public void setWaterfallBean(ConfigResponse.WaterfallBean waterfallBean) {
        this.waterfallBean = waterfallBean;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setAdPosition(int position) {
        interstitialView.adLoader.position = position;
    }

    public void setAdSourcePId(String adSourcePId) {
        this.adSourcePId = adSourcePId;
        interstitialView.adLoader.adsourcePlacementId = adSourcePId;
    }

    public String getAdSourcePId() {
        return adSourcePId;
    }

    public void setPlacementId(String placementId) {
        interstitialView.adLoader.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCustomEventInterstitialLoad() {
    }

    @Override
    public void onCustomEventInterstitialLoaded() {
        // READY is set before the listener runs, so isReadyState is already true inside
        // onInterstitialLoaded.
        mCurrentInterstitialState = State.READY;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    @Override
    public void onCustomEventInterstitialFailed(TPError error) {
        // FAILED is set even with no listener attached, so the owner can still see the failure
        // through the state.
        mCurrentInterstitialState = State.FAILED;
        if (listener != null) {
            listener.onInterstitialFailed(this, error);
        }
    }

    @Override
    public void onCustomEventInterstitialShown() {
        // A shown callback changes no state, because show already set SHOWING.
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    @Override
    public void onCustomEventInterstitialClicked() {
        if (listener != null) {
            listener.onInterstitialClicked(this);
        }
    }

    @Override
    public void onCustomEventInterstitialDismissed() {
        // SHOWN is set before the listener runs, so isShowing and isShowTimeOut are already false
        // when the owner reacts to the dismiss.
        mCurrentInterstitialState = State.SHOWN;
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void onCustomEventInterstitialRewarded(String name, int amount) {
        if (listener != null) {
            listener.onInterstitialRewarded(this);
        }
    }
}
