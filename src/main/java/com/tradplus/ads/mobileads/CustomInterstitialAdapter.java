/*
 * Wraps one ad network's interstitial adapter, created by class name, and relays its events to an
 * AdapterCallback. The constructor builds the adapter and adds ad unit, placement and privacy
 * entries to the interstitial's local extras. loadInterstitial then arms a timeout on the
 * interstitial's handler and starts the network load. The adapter calls back into this object,
 * which cancels the timeout, records load timing in a LoadNetworkRequest and forwards events to
 * listener. invalidate tears the object down and marks it destroyed, after which almost every
 * entry point returns early.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.factories.CustomEventInterstitialFactory;
import com.tradplus.ads.pushcenter.reqeust.LoadNetworkRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.pushcenter.utils.SendMessageUtil;

import java.util.Map;
import java.util.TreeMap;

public final class CustomInterstitialAdapter implements CustomEventInterstitial.CustomEventBidingCallback, CustomEventInterstitial.CustomEventInterstitialListener {

    private final TradPlusInterstitial interstitial;
    /**
     * Taken from the interstitial's activity and set to null by invalidate.
     */
    private Context context;

    /**
     * Set only by invalidate and never cleared, so an adapter that has been torn down stays torn
     * down.
     */
    boolean isDestroyed;
    CustomEventInterstitial customEvent;
    private Map<String, String> serverParams;
    private Map<String, Object> localExtras;

    private LoadNetworkRequest loadRequest;
    /**
     * Stays empty until the missing-adapter path or a failure callback stores an elapsed time as
     * text; getLoadDuration prefers it over loadRequest's lt.
     */
    private String loadDuration = "";
    /**
     * Never assigned in this class, so events reach a callback only after the owner sets this
     * field; invalidate sets it to null.
     */
    AdapterCallback listener;

    public CustomInterstitialAdapter(final TradPlusInterstitial interstitial,
                                     final String className,
                                     final Map<String, String> serverParams,
                                     final long broadcastIdentifier) {
        Preconditions.checkNotNull(serverParams);

        this.interstitial = interstitial;
        this.context = this.interstitial.getActivity();
        // Posted by loadInterstitial and removed by cancelTimeout. If the delay runs out first, it
        // tells the owner and invalidates the adapter, so any late network callback finds
        // isDestroyed set and is ignored.
        timeoutTask = new Runnable() {
            @Override
            public final void run() {
                CustomLogUtils.getInstance().log(className, CustomLogUtils.TradPlusLog.LOAD_TIMEOUT);
                if (listener != null) {
                    listener.onCustomEventInterstitialFailed(new TPError(3, "Load timeout"));
                }
                invalidate();
            }
        };

        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_ADAPTER, className);
        try {
            // When the factory throws for this class name, the catch fills a failure record,
            // invalidates and returns early, leaving serverParams and localExtras unset. Any later
            // loadInterstitial call then stops at its isDestroyed check.
            customEvent = CustomEventInterstitialFactory.create(className);
            // Only these two adapter class names get the bidding callback, which reaches
            // onBidingInfo.
            if (className.equals("com.tradplus.ads.helium_ads.HeliumInterstitial")
                    || className.equals("com.tradplus.ads.helium_ads.HeliumRewardAd")) {
                customEvent.setCustomEventBidingCallback(this);
            }
        } catch (final Exception exception) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.NOTFOUNT_ADAPTER, className);
            String adUnitId = interstitial.getAdUnitId();
            String as = interstitial.getInterstitialView().getAdViewController().getAdId();
            String asu = interstitial.getInterstitialView().getAdViewController().getSourcePlacementId();
            int apid = interstitial.getInterstitialView().getAdViewController().getAdSourceId();
            SendMessageUtil.getInstance().sendLoadAdNetworkStart(context, adUnitId, as, asu, apid, interstitial.getRequestId());

            LoadNetworkRequest request = new LoadNetworkRequest(context, PushMessageUtils.PushStatus.EV_LOAD_NETWORK_AD.getValue());
            request.setLuid(adUnitId);
            request.setAs(as);
            request.setAsu(asu);
            request.setApid(apid);
            request.setRequestId(interstitial.getRequestId());
            loadDuration = RequestUtils.getInstance().countRuntime(request.getCreateTime()) + "";
            request.setLt(loadDuration);
            request.setEc("13");
            request.setFill("1");
            LogUtil.ownShow("no adapter 800 ec = " + request.getEc());
            invalidate();
            return;
        }

        // Copied into a sorted TreeMap, so later changes to the caller's map do not reach the
        // adapter.
        this.serverParams = new TreeMap<String, String>(serverParams);
        this.localExtras = this.interstitial.getLocalExtras();
        localExtras.put("broadcastIdentifier", broadcastIdentifier);
        localExtras.put("tp-intent-ad-report", null);
        localExtras.put("com_tp_ad_unit_id", this.interstitial.getAdUnitId());
        localExtras.put("com_tp_ad_type", this.interstitial.getAdType());

        // A value of -1 leaves out the matching COPPA or CCPA key. A value of 1 gives true and any
        // other value gives false. For example, coppa 0 stores COPPA=false, while ccpa -1 adds
        // nothing.
        int ccpa = TradPlus.isCCPADoNotSell(context);
        int coppa = TradPlus.isCOPPAAgeRestrictedUser(context);
        Log.i("privacy", "CustomEventBannerAdapter coppa: " + coppa + ":ccpa:" + ccpa);
        localExtras.put("isue", TradPlus.isEUTraffic(context));
        localExtras.put("gdpr_consent", TradPlus.getGDPRDataCollection(context));
        int apId = interstitial.getInterstitialView().getAdViewController().getAdSourceId();
        localExtras.put("adsource_placement_id", String.valueOf(apId));
        if (coppa != -1) {
            localExtras.put("COPPA", coppa == 1);
        }
        if (ccpa != -1) {
            localExtras.put("CCPA", ccpa == 1);
        }
        localExtras.put("gdpr_child", TradPlus.getGDPRChild(context));
    }

    private void cancelTimeout() {
        interstitial.mHandler.removeCallbacks(timeoutTask);
    }

    /**
     * Falls back to 60000 ms when the configured delay is missing or negative. Otherwise it treats
     * the delay as seconds and multiplies by 1000, so 15 gives 15000 and 0 gives 0.
     */
    private int getTimeoutMillis() {

        if (interstitial == null || interstitial.adConfig.getAdTimeoutDelay() == null || interstitial.adConfig.getAdTimeoutDelay() < 0) {
            return 60000;
        }
        return interstitial.adConfig.getAdTimeoutDelay() * 1000;
    }

    private final Runnable timeoutTask;

    /**
     * Reports the load start, then creates a new loadRequest whose create time is the base for
     * every later lt value in the callbacks.
     */
    final void loadInterstitial() {

        String adUnitId = interstitial.getAdUnitId();
        String as = interstitial.getInterstitialView().getAdViewController().getAdId();
        String asu = interstitial.getInterstitialView().getAdViewController().getSourcePlacementId();
        int apid = interstitial.getInterstitialView().getAdViewController().getAdSourceId();
        SendMessageUtil.getInstance().sendLoadAdNetworkStart(context, adUnitId, as, asu, apid, interstitial.getRequestId());
        loadRequest = new LoadNetworkRequest(context, PushMessageUtils.PushStatus.EV_LOAD_NETWORK_AD.getValue());
        LogUtil.ownShow(loadRequest.getCreateTime() + "========loadInterstitialTradplus");
        // With no network, the record gets ec "7" and the elapsed time, but execution does not
        // return here and the load still goes ahead below.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (interstitial != null) {
                loadRequest.setEc("7");
                loadRequest.setLuid(interstitial.getAdUnitId());//Tradplu的id
                loadRequest.setAs(interstitial.getInterstitialView().getAdViewController().getAdId());
                loadRequest.setFill("1");
                loadRequest.setRequestId(interstitial.getRequestId());
                loadRequest.setApid(interstitial.getInterstitialView().getAdViewController().getAdSourceId());
                loadRequest.setAsu(interstitial.getInterstitialView().getAdViewController().getSourcePlacementId());
                loadRequest.setLt(RequestUtils.getInstance().countRuntime(loadRequest.getCreateTime()) + "");//耗时间
                LogUtil.ownShow("nonetwork 800 ec = " + loadRequest.getEc());

            }
        }
        // A destroyed adapter stops here, after the load-start report has already been sent.
        if (isDestroyed) {
            return;
        }

        if (customEvent != null) {
            Log.i("getAdTimeoutDelay", "loadInterstitial: " + getTimeoutMillis() + "::" + interstitial.adConfig.getAdTimeoutDelay());
            long overTime = getTimeoutMillis();
            // ad source "27" always gets a 90 second load timeout
            if (interstitial.getInterstitialView().getAdViewController().getAdId().equals("27")) {
                overTime = 90000;
            }
            // The timeout is posted before the load call, so an adapter that reports success
            // synchronously can already remove it through cancelTimeout.
            interstitial.mHandler.postDelayed(timeoutTask, overTime);
            try {
                customEvent.loadInterstitial(context, this, localExtras, serverParams);
            } catch (final Exception exception) {
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_ADAPTER_EXCEPTION, exception.toString());
                onInterstitialFailed(new TPError(exception.toString()));
                return;
            }
        }
    }

    /**
     * Does nothing once destroyed or without an adapter. Exceptions from the adapter are logged
     * and not rethrown.
     */
    final void showInterstitial() {
        if (isDestroyed) {
            return;
        }
        if (customEvent != null) {
            try {
                customEvent.showInterstitial();
            } catch (final Exception exception) {
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_NETWORK_EXCEPTION, exception.toString());
            }
        }
    }

    /**
     * Returns null when destroyed, when no adapter exists, or when the adapter throws.
     */
    final LifecycleListener getLifecycleListener() {
        if (isDestroyed) {
            return null;
        }

        if (customEvent != null) {
            try {
                return customEvent.getLifecycleListener();
            } catch (final Exception exception) {
                LogUtil.show("Showing a custom event interstitial threw an exception.", exception);
            }
        }
        return null;
    }

    /**
     * A second call skips onInvalidate because customEvent is already null and only clears the
     * fields again. interstitial, loadRequest and loadDuration are kept, so getLoadDuration still
     * answers after teardown.
     */
    final void invalidate() {
        if (customEvent != null) {
            try {
                customEvent.onInvalidate();
            } catch (final Exception exception) {
                LogUtil.show("Invalidating a custom event interstitial threw an exception.", exception);
            }
        }

        customEvent = null;
        context = null;
        serverParams = null;
        localExtras = null;
        listener = null;

        isDestroyed = true;
    }

    /**
     * Returns loadDuration when it is set, then loadRequest's lt, and otherwise a single space.
     * After a successful load, loadDuration is still empty, so the lt written by
     * onInterstitialLoaded is returned.
     */
    public final String getLoadDuration() {

        if (!TextUtils.isEmpty(loadDuration)) {
            return loadDuration;
        } else if (loadRequest != null) {
            if (loadRequest.getLt() != null) {
                return loadRequest.getLt();
            }
        }

        return " ";
    }

    @Override
    public final void onBidingInfo(String ecpm) {
        Log.i("onBidingInfo", "onBidingInfo: " + ecpm);
        if (interstitial != null) {
            interstitial.setAdSourceEcpm(ecpm);
        }
    }

    @Override
    public final void onInterstitialLoad() {
        if (listener != null) {
            listener.onCustomEventInterstitialLoad();
        }
    }

    @Override
    public final void onInterstitialLoaded() {
        if (isDestroyed) {
            return;
        }

        cancelTimeout();
        if (interstitial != null && !interstitial.isReady()) {
            if (loadRequest != null) {
                loadRequest.setLuid(interstitial.getAdUnitId());
                loadRequest.setApid(interstitial.getInterstitialView().getAdViewController().getAdSourceId());
                loadRequest.setAs(interstitial.getInterstitialView().getAdViewController().getAdId());
                loadRequest.setAsu(interstitial.getInterstitialView().getAdViewController().getSourcePlacementId());
                loadRequest.setLt(RequestUtils.getInstance().countRuntime(loadRequest.getCreateTime()) + "");
                loadRequest.setRequestId(interstitial.getRequestId());
                LogUtil.ownShow(loadRequest.getLt() + "=============onInterstitialLoaded", "Tradplus");
                loadRequest.setEc("1");
                loadRequest.setFill("2");

                LogUtil.ownShow("success 800 ec = " + loadRequest.getEc());
                if (listener != null) {

                    listener.onCustomEventInterstitialLoaded();
                }
            }
        }
    }

    @Override
    public final void onInterstitialFailed(TPError tpError) {
        if (isDestroyed) {
            return;
        }

        if (listener != null) {

            LogUtil.show(interstitial.toString());
            if (loadRequest != null) {

                if (interstitial != null) {
                    loadRequest.setLuid(interstitial.getAdUnitId());
                    loadRequest.setAs(interstitial.getInterstitialView().getAdViewController().getAdId());
                    loadRequest.setAsu(interstitial.getInterstitialView().getAdViewController().getSourcePlacementId());
                    loadDuration = RequestUtils.getInstance().countRuntime(loadRequest.getCreateTime()) + "";
                    loadRequest.setLt(loadDuration);//耗时间
                    loadRequest.setRequestId(interstitial.getRequestId());
                    loadRequest.setApid(interstitial.getInterstitialView().getAdViewController().getAdSourceId());
                    loadRequest.setFill("1");
                    LogUtil.ownShow("failed 800 ec = " + loadRequest.getEc());
                }
            }

            cancelTimeout();
            listener.onCustomEventInterstitialFailed(tpError);
        }
    }

    @Override
    public final void onInterstitialShown() {
        if (isDestroyed) {
            return;
        }

        if (listener != null) {
            listener.onCustomEventInterstitialShown();
        }
    }

    @Override
    public final void onInterstitialClicked() {
        if (isDestroyed) {
            return;
        }

        if (listener != null) {
            listener.onCustomEventInterstitialClicked();
        }
    }

    @Override
    public final void onLeaveApplication() {
        onInterstitialClicked();
    }

    @Override
    public final void onInterstitialDismissed() {
        if (isDestroyed) {
            return;
        }

        if (listener != null) {
            listener.onCustomEventInterstitialDismissed();
        }
    }

    @Override
    public final void onInterstitialRewarded(String name, int amount) {
        if (isDestroyed) {
            return;
        }

        if (listener != null) {
            listener.onCustomEventInterstitialRewarded(name, amount);
        }
    }

    /**
     * Implemented by the owner and assigned to listener. Each method mirrors one adapter event,
     * and onCustomEventInterstitialLoad is the only one relayed without the isDestroyed check.
     */
    interface AdapterCallback {

        void onCustomEventInterstitialShown();

        void onCustomEventInterstitialLoaded();

        void onCustomEventInterstitialFailed(TPError error);

        void onCustomEventInterstitialClicked();

        void onCustomEventInterstitialDismissed();

        void onCustomEventInterstitialRewarded(String name, int amount);

        void onCustomEventInterstitialLoad();
    }
}
