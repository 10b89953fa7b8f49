/*
 * Drives ad loading for one TradPlusView. Both loadRunnable and retryLoad lead to checkAndLoad,
 * which checks the ad unit id, context, network and native size. startLoad then sets the loading
 * flag, and requestConfig gets a ConfigResponse: fetched through ConfigLoader, reused from memory,
 * or re-applied for interstitial-type configs. loadWaterfall copies the waterfall into
 * waterfallList, whose head is the source being loaded. It builds a parameter map from that head,
 * checks frequency limits, reports load events and passes an adapter class name to the view.
 * loadNextWaterfall drops the head and tries the next one, or schedules a banner reload on the
 * main-thread handler when none remain.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.ClientMetadata;
import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.VisibleForTesting;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.common.util.Utils;
import com.tradplus.ads.mobileads.util.ConfigLoader;
import com.tradplus.ads.mobileads.util.TradPlusDataConstants;
import com.tradplus.ads.mobileads.util.TradPlusInterstitialConstants;
import com.tradplus.ads.network.FSAdRequest;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.network.TPNetworkError;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.SendMessageUtil;
import com.tradplus.ads.volley.NetworkResponse;
import com.tradplus.ads.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AdLoader {
    /**
     * Maps a VolleyError to a user-facing TPError. The TPNetworkError check comes first, so such
     * an error is judged by its reason even when it carries a response. With no response, the
     * message depends on connectivity. Any status of 400 or more, for example 503, gives the
     * connect-failure text, while 204 falls through to the unspecified message.
     */
    @VisibleForTesting
    public static TPError buildError(VolleyError error, Context context) {
        NetworkResponse networkResponse = error.networkResponse;

        if (error instanceof TPNetworkError) {
            TPNetworkError noAdError = (TPNetworkError) error;
            switch (noAdError.getReason()) {
                case WARMING_UP:
                    return new TPError("Ad unit is warming up. Try again in a few minutes.");
                case NO_FILL:
                    return new TPError("No ads found.");
                default:
                    return new TPError("Unspecified error.");
            }
        } else if (networkResponse == null) {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                return new TPError("No internet connection detected.");
            } else {
                return new TPError("Unspecified error.");
            }
        } else if (error.networkResponse.statusCode >= 400) {
            return new TPError("Unable to connect to TradPlus adserver.");
        } else {
            return new TPError("Unspecified error.");
        }
    }

    /**
     * Hands the resolved adapter class and params to the view. The map is checked for null before
     * the view, so it is required even when the view is gone. A null view, which is what destroy
     * leaves behind, only logs, so loads arriving after destroy are dropped.
     */
    @VisibleForTesting
    private static void loadInView(TradPlusView attachedView,
                                   String className,
                                   Map<String, String> adTypeSpecificparams) {
        Preconditions.checkNotNull(adTypeSpecificparams);
        if (attachedView == null) {
            LogUtil.show("Can't load an ad in this ad view because it was destroyed.");
            return;
        }
        attachedView.loadCustomEvent(className, adTypeSpecificparams);
    }

    private static final WeakHashMap<View, Boolean> trackedViews = new WeakHashMap();
    /**
     * Guards startLoad against overlapping loads. startLoad sets it; cancelPendingRequest and
     * loadNextWaterfall clear it.
     */
    private boolean loading ;
    //当前广告View
    protected TradPlusView view;
    Context context;
    private boolean destroyed;
    private FSAdRequest pendingRequest;
    /**
     * Copied from the config in loadWaterfall and used as a postDelayed delay, so it is in
     * milliseconds. While positive, requestConfig reuses the held config instead of fetching a new
     * one.
     */
    private long refreshTime;//刷新时间
    public ConfigResponse configResponse;
    Handler handler;
    /**
     * Runs checkAndLoad; destroy removes it from the handler.
     */
    private final Runnable loadRunnable;

    /**
     * Reset to 1 at the start of every waterfall load and on retryLoad.
     */
    @VisibleForTesting
    int waterfallIndex = 1;

    //已加载过标志
    private boolean loadAttempted;
    //已激活标志
    boolean active = true;
    boolean visible = true;

    /**
     * For views whose format is NATIVE, both must be nonzero or checkAndLoad refuses to load.
     */
    int adWidth;
    int adHeight;
    private int adSize;
     /**
      * Together with adsourcePlacementId, selects the single waterfall entry used for
      * interstitial-type configs in findWaterfallBean.
      */
     String placementId;
     String adsourcePlacementId;
     boolean enabled;
    Map<String,Object> extras = new HashMap<String,Object>();
    String adUnitId;
    int selectedIndex;

    /**
     * Working copy of the current waterfall. Index 0 is always the source being loaded, and
     * loadNextWaterfall advances by removing it.
     */
    ArrayList<ConfigResponse.WaterfallBean> waterfallList;

    /**
     * requestCount becomes the smaller of cacheNum and the waterfall size. For example, cacheNum 3
     * with 5 entries gives 3, and with 2 entries gives 2.
     */
    private int cacheNum;
    private Integer requestCount;

    private static final FrameLayout.LayoutParams wrapCenteredParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    private static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    String paramOne;
    String paramTwo;
    String paramThree;
    String pendingTag;
    /**
     * Assigned once from Utils.generateUniqueId when the loader is built.
     */
    final long uniqueId;

    /**
     * Index into the config waterfall, read only by the interstitial log line in loadWaterfall, so
     * it must be a valid index there.
     */
    int position;

    public AdLoader(Context context, TradPlusView tradPlusView) {
        super();
        this.context = context;
        view = tradPlusView;
        this.selectedIndex = -1;
        this.uniqueId = Utils.generateUniqueId();
        this.loadRunnable = new Runnable() {
            public final void run() {
                AdLoader.this.checkAndLoad();
            }

        };
        // Bound to the main looper, so the delayed banner reloads posted below run view.loadAd on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        waterfallList = new ArrayList<>();

    }


    /**
     * Applies only to banner configs whose head entry has a nonzero ad_size, and expects a
     * non-empty waterfallList. Keys carry the placement id as a suffix: placement "p1" with size 2
     * puts "ad_sizep1" = "2". The width and height keys are added only when both dimensions are
     * nonzero.
     */
    private void addBannerSizeParams(ConfigResponse configResponse, ArrayList<ConfigResponse.WaterfallBean> waterfallList, Map<String, String> params) {
        if ("banner".equals(configResponse.getAdType())) {
            if (waterfallList.get(0).getAd_size() == 0) {
                return;
            }

            String placementID = waterfallList.get(0).getConfig().getPlacementId();
            adSize = waterfallList.get(0).getAd_size();
            params.put("ad_size" + placementID, String.valueOf(adSize));
            Log.d("banner size", "ad_size ==" + adSize + "，placementID == " + placementID);

            Integer width = waterfallList.get(0).getAd_size_info().getX();
            Integer height = waterfallList.get(0).getAd_size_info().getY();
            if (width != 0 && height != 0) {
                params.put("ad_size_info_x" + placementID, String.valueOf(width));
                params.put("ad_size_info_y" + placementID, String.valueOf(height));
                Log.d("banner size_info", "width ==" + width + " , height ==" + height + "，placementID == " + placementID);
            }
        }
    }


    /**
     * Only a config with status 0 is applied. It caches cacheNum, stores the frequency settings
     * and load time under adUnitId, then starts loadWaterfall. Any exception is printed and
     * swallowed, so a malformed config ends the attempt without a callback.
     */
    private void applyConfig() {
        if (configResponse == null) {
            return;
        }
        try {
            if (configResponse.getStatus() == 0) {
                cacheNum = configResponse.getCacheNum();

                FrequencyUtils.getInstance().saveFrequency(context, configResponse.getFrequency(), adUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE);
                FrequencyUtils.getInstance().saveFrequencyLoadTime(context, adUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE);
                loadWaterfall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds waterfallList from configResponse and starts the adapter for its head entry.
     * Branches on ad type: splash/native, interstitial-like, and everything else, which takes the
     * banner path with a reload on frequency limit.
     */
    @VisibleForTesting
    private void loadWaterfall() {
        waterfallIndex = 1;
        refreshTime = configResponse.getRefreshTime();

        // Clears the loading flag and any pending request before the adapter is asked, so a later
        // startLoad is no longer blocked by this one.
        cancelPendingRequest();
        waterfallList.clear();
        //插屏不缓存，根据最终id请求
        if (!isInterstitialConfig()) {
            for (int i = 0; i < configResponse.getWaterfall().size(); i++) {
                filterCNSource(configResponse.getWaterfall().get(i).getId());
                Log.i("filterCNSource", "loadCustomEvent:T ");
                waterfallList.add(configResponse.getWaterfall().get(i));
            }

        } else {
            LogUtil.show("tradplus","position = " + position + " waterfall = " + configResponse.getWaterfall().get(position).getName());
            filterCNSource(findWaterfallBean(configResponse).getId());
            waterfallList.add(findWaterfallBean(configResponse));
        }




        // An empty waterfall ends the load here, with no event sent and nothing passed to the
        // view.
        if (waterfallList.size() <= 0) {
            return;
        }

        //获取缓存配置
        if (cacheNum < waterfallList.size()) {
            requestCount = cacheNum;
        } else {
            requestCount = waterfallList.size();
        }

        Map params = new HashMap<>();
        //匹配配置信息
        if (configResponse.getAdcolonyZ() != null) {
            params.put("adcolonyZ", configResponse.getAdcolonyZ());
        }

        // The head entry's config fields are flattened into params first, so the explicit keys put
        // below overwrite any field of the same name.
        if (waterfallList != null && waterfallList.get(0) != null) {
            if (waterfallList.get(0).getConfig() != null) {
                Map addData = JSONHelper.beanToMap(waterfallList.get(0).getConfig());
                for (Object i : addData.keySet()) {
                    params.put(i, addData.get(i));
                }
            }

            ConfigResponse.WaterfallBean item = waterfallList.get(0);

            params.put("auto_play_video", String.valueOf(item.getAuto_play_video()));

            params.put("video_mute", String.valueOf(item.getVideo_mute()));
            params.put("video_max_time", String.valueOf(item.getVideo_max_time()));

            params.put("is_template_rendering", String.valueOf(item.getIs_template_rendering()));
            params.put("direction", String.valueOf(item.getDirection()));
            params.put("adsource_placement_id", item.getAdsource_placement_id());
            params.put("adsource_Id", item.getId());
            // Falls back to an empty string when the entry has no config bean.
            params.put("app_signature", item.getConfig() != null ? item.getConfig().getApp_signature() : "");

            ConfigResponse.WaterfallBean.ConfigBean configBean = item.getConfig();
            if (configBean != null) {
                // html_data is forwarded only when the content contains this device's advertising
                // id or uuid.
                if (!TextUtils.isEmpty(configBean.getContent())) {
                    ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
                    if (configBean.getContent().contains(clientMetadata.getAdvertisingId()) || configBean.getContent().contains(clientMetadata.getUuId())) {
                        params.put("html_data", waterfallList.get(0).getConfig().getContent());
                    }
                }
            }
        }


        // Assumes the config always carries rewarded info; both values are sent for every ad type.
        params.put("currencyName", configResponse.getRewardedInfo().getMonetaryName());
        params.put("amount", configResponse.getRewardedInfo().getMonetary() + "");
        if (null != configResponse.getAdType() && "banner".equals(configResponse.getAdType())) {
            if (refreshTime > 0) {
                Log.d("refreshTime", "Load Success refreshTime == " + refreshTime);
                params.put("refreshTime", String.valueOf(refreshTime));
            }
        }


        // The load-start log and message are sent only for banner, native and splash;
        // interstitial-like types skip them.
        if ("banner".equals(configResponse.getAdType()) || "native".equals(configResponse.getAdType()) ||
                "splash".equals(configResponse.getAdType())) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_START, adUnitId);
            SendMessageUtil.getInstance().sendLoadAdStart(context, adUnitId, view.getRequestId());
        }

        addBannerSizeParams(configResponse, waterfallList, params);
        Log.i("AdType", " AdType: " + configResponse.getAdType());
        if (TradPlusInterstitialConstants.isSplashType(configResponse.getAdType()) || TradPlusInterstitialConstants.isNativeType(configResponse.getAdType())) {
            if (FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE)) {

                // A head entry with id "0" is not loaded: an EV_LOAD_AD push with ec "9" is sent
                // and LOAD_FAILED_NOTHING is logged instead.
                if (waterfallList.get(0).getId().equals("0")) {
                        LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                        loadRequest.setLuid(adUnitId);
                        loadRequest.setRequestId(view.getRequestId());
                        loadRequest.setEc("9");
                        PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                        if (null != view) {
                            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, adUnitId);
                        }
                    
                } else {
                    LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                    loadRequest.setLuid(adUnitId);
                    loadRequest.setRequestId(view.getRequestId());
                    loadRequest.setEc("1");
                    PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                    CustomLogUtils.getInstance().log("Native: " + adUnitId, CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                    String adapterAdType;
                    // For entry id "16" on a native config whose view is not an express ad, "-ad"
                    // is appended. For example, "native" with no other modifier becomes
                    // "native-ad".
                    if (waterfallList.get(0).getId().equals("16") && TradPlusInterstitialConstants.isNativeType(configResponse.getAdType()) && !view.isTxadnetExpressAd()) {
                        adapterAdType = getNativeAdapterType() + "-ad";
                    } else {
                        adapterAdType = getNativeAdapterType();
                    }
                    loadInView(view, AdapterResolver.findAdapterClass(waterfallList.get(0).getName(), adapterAdType), params);
                }
            } else {
                // When frequency-limited, ec "4" is pushed. Unlike the banner branch below, splash
                // and native do not schedule a retry.
                LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                loadRequest.setLuid(adUnitId);
                loadRequest.setRequestId(view.getRequestId());
                loadRequest.setEc("4");
                PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                if (null != view) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                }
            }
        } else if (configResponse.getAdType().equals("interstitial-video") || configResponse.getAdType().equals("interstitial") || configResponse.getAdType().equals("offerwall")) {
            //插屏广告视频类直接进入加载队列
            if (FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE)) {

            
                CustomLogUtils.getInstance().log(getAdName() + " ", CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);

                
                    loadInView(view, AdapterResolver.findAdapterClass(waterfallList.get(0).getName(), getAdTypeWithFormat()), params);

            }

        } else {
            if (FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId, TradPlusDataConstants.CACHETRADPLUSTYPE)) {

                if (waterfallList.get(0).getId().equals("0")) {
                        LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                        loadRequest.setLuid(adUnitId);
                        loadRequest.setRequestId(view.getRequestId());
                        loadRequest.setEc("9");
                        PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                        if (null != view) {
                            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, adUnitId);
                        }
                    
                } else {
                    LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                    loadRequest.setLuid(adUnitId);
                    loadRequest.setRequestId(view.getRequestId());
                    loadRequest.setEc("1");
                    PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                    CustomLogUtils.getInstance().log("Banner: " + adUnitId, CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                    loadInView(view, AdapterResolver.findAdapterClass(waterfallList.get(0).getName(), configResponse.getAdType()), params);

                }
            } else {
                LoadRequest loadRequest = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                loadRequest.setLuid(adUnitId);
                loadRequest.setEc("4");
                loadRequest.setRequestId(view.getRequestId());
                PushCenter.getInstance().sendMessageToCenter(context, loadRequest, TradPlusDataConstants.CACHETRADPLUSTYPE);
                if (null != view) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                }
                // Frequency limited: retry the banner after the refresh interval
                if (refreshTime > 0 && view != null) {
                    Log.d("refreshTime", "frequency limited refresh Time : " + refreshTime);
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.REFRESH_TIME, view.getAdUnitId() + ",Time:" + refreshTime);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.loadAd();
                            }
                        }
                    }, refreshTime);
                }

            }
        }
    }

    /**
     * Only logs the id and returns false for every input; loadWaterfall ignores the result, so no
     * entry is removed here.
     */
    private static boolean filterCNSource(String id) {
        Log.i("filterCNSource", "filterCNSource: " + id);
        return false;
    }

    public void setParams(String paramOne, String paramTwo, String paramThree){
        this.paramOne = paramOne;
        this.paramTwo = paramTwo;
        this.paramThree = paramThree;
    }

    /**
     * Builds the adapter type for interstitial-like sources, and expects waterfallList to hold at
     * least one entry. Trace: type "interstitial" with full_screen_video 1 becomes
     * "interstitial-fullscreen"; then ad_format 2 gives "interstitial-fullscreen-image". A
     * sigmob_type of 1 or 2 replaces the whole string, discarding the fullscreen suffix before the
     * format suffix is added.
     */
    private String getAdTypeWithFormat() {
        if (configResponse == null || waterfallList == null || waterfallList.get(0) == null) {
            return "";
        }
        String adapterAdType = configResponse.getAdType();
        if (waterfallList.get(0).getFull_screen_video() == 1) {
            adapterAdType += "-fullscreen";
        }

        if (waterfallList.get(0).getSigmob_type() == 1) {
            adapterAdType = "interstitial";
        } else if (waterfallList.get(0).getSigmob_type() == 2) {
            adapterAdType = "interstitial-video";
        }

        if (waterfallList.get(0).getAd_format() == 2) {
            adapterAdType += "-image";
        } else if (waterfallList.get(0).getAd_format() == 1) {
            adapterAdType += "-interVideo";
        }
        return adapterAdType;
    }

    /**
     * First matching rule wins: secType 2 with id "1" or "33" adds "-banner"; secType 3 adds
     * "-draw-list". Template rendering 1 gives a "template-" prefix and 2 gives "render-", and ids
     * "17" and "19" do the same. These last four rules are skipped for splash. For example, native
     * with secType 0 and rendering 1 gives "template-native". Needs a non-null view and a
     * non-empty waterfall.
     */
    private String getNativeAdapterType() {
        if (configResponse == null || TextUtils.isEmpty(configResponse.getAdType()) ) {
            return "";
        }
        String adapterAdType = configResponse.getAdType();

        Log.i("native-banner", "adapterAdType: " + configResponse.getSecType() + "::" + waterfallList.get(0).getId());
        if (configResponse.getSecType() == 2 && (waterfallList.get(0).getId().equals("1") || waterfallList.get(0).getId().equals("33"))) {
            adapterAdType = configResponse.getAdType() + "-banner";
        } else if (configResponse.getSecType() == 3) {
            adapterAdType = configResponse.getAdType() + "-draw-list";
        } else if (waterfallList.get(0).getIs_template_rendering() == 1 && !TradPlusInterstitialConstants.isSplashType(adapterAdType)) {
            adapterAdType = "template-" + configResponse.getAdType();
        } else if (waterfallList.get(0).getIs_template_rendering() == 2 && !TradPlusInterstitialConstants.isSplashType(adapterAdType)) {
            adapterAdType = "render-" + configResponse.getAdType();
        } else if (waterfallList.get(0).getId().equals("17") && !TradPlusInterstitialConstants.isSplashType(adapterAdType)) {
            adapterAdType = "template-" + configResponse.getAdType();

        } else if (waterfallList.get(0).getId().equals("19") && !TradPlusInterstitialConstants.isSplashType(adapterAdType)) {
            adapterAdType = "render-" + configResponse.getAdType();
        }
        Log.i("CustomEvent", "CustomEventBannerAdapter adapterAdType: " + view.getAdLayoutName() + "::" + view.getAdLayoutNameEx());
        Log.i("native-banner", "adapterAdType: " + adapterAdType);

        return adapterAdType;
    }

    /**
     * loadAttempted is set before any check, so it records a failed attempt too. The checks run in
     * order: ad unit id, context, network, then native size. Each failure only logs or returns and
     * leaves the loading flag untouched.
     */
    private void checkAndLoad() {
        loadAttempted = true;
        boolean adUnitValid = !TextUtils.isEmpty(adUnitId);
            boolean contextValid = context != null;
            if (!adUnitValid) {
                //没配置adunitid，不加载
                LogUtil.show("Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?");
                return;
            }
            if (!contextValid) {
                //没配置context
                return;
            }

        if (!DeviceUtils.isNetworkAvailable(context)) {
            LogUtil.show("Can't load an ad because there is no network connectivity.");
            return;
        } else {
            // 请求广告
            boolean nativeAdType = view != null && view.getAdFormat() == AdFormat.NATIVE;
            if (nativeAdType && (adWidth == 0 || adHeight == 0)) {
                LogUtil.show("Can't load an ad because there is no adSize.");
            } else {
                startLoad();
            }

        }

    }

    //加载广告逻辑
    private void startLoad() {

        if (loading) {
            if (!TextUtils.isEmpty(adUnitId)) {
                LogUtil.show("Already loading an ad for " + adUnitId + ", wait to finish.");
            }
        } else {
            loading = true;
            view.setFluteViewReady(false);
            requestConfig();
        }


    }

    /**
     * Always clears the loading flag, even with no request pending. A pending request is cancelled
     * only if it isn't already cancelled, then dropped.
     */
    private void cancelPendingRequest() {
        loading = false;

        if (pendingRequest != null) {
            if (!pendingRequest.isCanceled()) {
                pendingRequest.cancel();
            }

            pendingRequest = null;
        }
    }

    public TradPlusView getView(){
        return view;
    }

    /**
     * Three paths: interstitial-type configs re-apply the held config; a positive refreshTime
     * reloads the held config without any network call; otherwise a fresh config is fetched.
     * refreshTime is set only in loadWaterfall and configResponse starts null, so the first load
     * always fetches.
     */
    private void requestConfig() {

        if (view == null || context == null) {
            LogUtil.show( "Can't load an ad in this ad view because it was destroyed.");
            cancelPendingRequest();
            return;
        }
        if (isInterstitialConfig()) {
            //插屏缓存配置，不缓存广告
            refreshConfigIfExpired();
            return;
        }
        // The two tests together mean refreshTime is greater than 0.
        if (refreshTime != 0 && refreshTime >= 0) {
            loadWaterfall();
            return;
        }
        LogUtil.ownShow("config request unitid = "+adUnitId,"TradPlus");
        ConfigLoader configRequest = new ConfigLoader(context, adUnitId, "", 0L);
        configRequest.configListener = new OnConfigListener() {
                @Override
                public final void onSuccess(ConfigResponse configResponse) {
                    if (configResponse != null) {
                        AdLoader.this.configResponse = configResponse;

                        // Drop header-bidding entries from the waterfall
                        int index = 0;
                        while (index < AdLoader.this.configResponse.getWaterfall().size()) {
                            if (TradPlusInterstitialConstants.isHeaderBiddingType(AdLoader.this.configResponse.getWaterfall().get(index).getNew_sort_type())) {
                                AdLoader.this.configResponse.getWaterfall().remove(index);
                            } else {
                                index = index + 1;
                            }
                        }
                        // Applies and loads the stripped config, and refetches it in the
                        // background if it has already expired.
                        refreshConfigIfExpired();
                    } else {
                        // A null config clears the loading flag so a later load can start.
                        AdLoader.this.abortLoad();
                        
                    }
                }

                @Override
                public final void onFailed(VolleyError error) {
                    // On fetch failure, falls back to the config JSON cached in the "flute"
                    // preferences under adUnitId, parsed with the current time as its creation
                    // time. A missing cache or a parse error clears the loading flag.
                    try {
                        SharedPreferences sharedPreferences = AdLoader.this.context.getSharedPreferences("flute", Context.MODE_PRIVATE);
                        String cachedConfig = sharedPreferences.getString(AdLoader.this.adUnitId, "");
                        if (cachedConfig == null || cachedConfig.length() <= 0) {
                            AdLoader.this.cancelPendingRequest();
                            
                            return;
                        }
                        AdLoader.this.configResponse = ConfigResponse.fromJson(cachedConfig, System.currentTimeMillis());
                        AdLoader.this.loadWaterfall();
                        
                    } catch (Exception exception) {
                        AdLoader.this.cancelPendingRequest();
                        
                    }
                }
            };
            configRequest.startRequest(true);
    }

    /**
     * Loads with the current config first, then checks age against expires, given in seconds. For
     * example, expires 1800 gives 1,800,000 ms, so a config created 31 minutes ago is refetched. A
     * successful refetch only replaces configResponse for the next load. Callers reach this only
     * with a non-null configResponse.
     */
    private void refreshConfigIfExpired() {
                applyConfig();
                long currentTime = System.currentTimeMillis();
                long createTime = configResponse.getCreateTime();
                long expires = (long)(configResponse.getExpires() * 1000);
                if (currentTime - createTime >= expires) {
                    ConfigLoader configRequest = new ConfigLoader(context, adUnitId, "", 0L);
                    configRequest.configListener = new OnConfigListener() {
                        @Override
                        public final void onSuccess(ConfigResponse configResponse) {
                            if (configResponse != null) {
                                AdLoader.this.configResponse = configResponse;
                                
                            }
                        }

                        @Override
                        public final void onFailed(VolleyError volleyError) {
                            // On failure, the cached string is only checked for presence;
                            // loadWaterfall then reruns with the configResponse already held.
                            try {
                                SharedPreferences sharedPreferences = AdLoader.this.context.getSharedPreferences("flute", Context.MODE_PRIVATE);
                                String cachedConfig = sharedPreferences.getString(AdLoader.this.adUnitId, "");
                                if (cachedConfig == null || cachedConfig.length() <= 0) {
                                    AdLoader.this.cancelPendingRequest();
                                    
                                } else {
                                    AdLoader.this.loadWaterfall();
                                    
                                }
                            } catch (Exception exception) {
                                AdLoader.this.cancelPendingRequest();
                                
                            }
                        }
                    };
                    configRequest.startRequest();
                }
    }



    /**
     * Returns false while no config is held, because getAdType then gives an empty string.
     */
    private boolean isInterstitialConfig() {
        if (TextUtils.isEmpty(getAdType())) return false;
        if (TradPlusInterstitialConstants.isInterstitialExt(getAdType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches by the config's placement id when one is set, otherwise by adsource_placement_id.
     * The first match wins, and an empty WaterfallBean is returned rather than null. Every entry
     * checked must have a config bean.
     */
    public ConfigResponse.WaterfallBean findWaterfallBean(ConfigResponse configResponse) {

        ConfigResponse.WaterfallBean waterfallBean = null;
        for (int i = 0; i < configResponse.getWaterfall().size(); i++) {
            if (configResponse.getWaterfall().get(i).getConfig().getPlacementId() != null ){
                if( !configResponse.getWaterfall().get(i).getConfig().getPlacementId().equals(placementId)) continue;
            }else {
                if( !(!TextUtils.isEmpty(configResponse.getWaterfall().get(i).getAdsource_placement_id()) && configResponse.getWaterfall().get(i).getAdsource_placement_id().equals(adsourcePlacementId))) continue;
            }
            waterfallBean = configResponse.getWaterfall().get(i);

            break;
        }
        if (waterfallBean == null) {
            return new ConfigResponse.WaterfallBean();
        } else {
            return waterfallBean;
        }

    }


    /**
     * Restarts from the first source; startLoad still refuses while the loading flag is set.
     */
    public void retryLoad() {
        waterfallIndex = 1;
        checkAndLoad();
    }

    /**
     * Clears the loading flag, then drops the failed head and loads the next entry. Trace: [A, B]
     * returns true leaving [B]; the next call sees one entry and returns false. The last entry is
     * never removed. This path sends fewer params than loadWaterfall and makes no frequency check
     * or EV_LOAD_AD push.
     */
    boolean loadNextWaterfall() {
        loading = false;
        if (waterfallList != null && waterfallList.size()>1){
            waterfallList.remove(0);

            // Unlike loadWaterfall, the next entry's config is not null-checked here, so every
            // entry must carry one.
            Map sourceConfig = JSONHelper.beanToMap(waterfallList.get(0).getConfig());
            Map params = new HashMap<>();
            for (Object i : sourceConfig.keySet()) {
                params.put(i, sourceConfig.get(i));
            }

        if (configResponse.getAdcolonyZ() != null) {
            params.put("adcolonyZ", configResponse.getAdcolonyZ());
        }

            
            ConfigResponse.WaterfallBean item = waterfallList.get(0);
            ConfigResponse.WaterfallBean.ConfigBean configBean = item.getConfig();

            params.put("adsource_placement_id",item.getAdsource_placement_id());
            params.put("adsource_Id",item.getId());
            if (configBean != null) {
                if (!TextUtils.isEmpty(configBean.getContent())) {
                    ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
                    if (configBean.getContent().contains(clientMetadata.getAdvertisingId()) || configBean.getContent().contains(clientMetadata.getUuId())) {
                        params.put("html_data", waterfallList.get(0).getConfig().getContent());
                    }
                }
            }
            params.put("currencyName", configResponse.getRewardedInfo().getMonetaryName());
            params.put("amount", configResponse.getRewardedInfo().getMonetary() + "");

            addBannerSizeParams(configResponse, waterfallList, params);

            if (null != configResponse.getAdType() && "banner".equals(configResponse.getAdType())) {
                if (refreshTime > 0) {
                    Log.d("refreshTime", "load Fail refreshTime  == " + refreshTime);
                    params.put("refreshTime", String.valueOf(refreshTime));
                }
            }

            Log.i("splash", "loadFailUrl getAdType: " + configResponse.getAdType());

            if (TradPlusInterstitialConstants.isSplashType(configResponse.getAdType()) || TradPlusInterstitialConstants.isNativeType(configResponse.getAdType())) {
                
                    String adapterAdType;
                    if (waterfallList.get(0).getId().equals("16") && TradPlusInterstitialConstants.isNativeType(configResponse.getAdType()) && !view.isTxadnetExpressAd()) {
                        adapterAdType = getNativeAdapterType() + "-ad";
                    } else {
                        adapterAdType = getNativeAdapterType();
                    }
                    loadInView(view, AdapterResolver.findAdapterClass(waterfallList.get(0).getName(), adapterAdType), params);

                
            } else {
                
                    loadInView(view, AdapterResolver.findAdapterClass(waterfallList.get(0).getName(), getAdTypeWithFormat()), params);
                
            }
            return true;
        }else {
            // Uses the view's ad type here, not the config's, to decide whether to send the
            // all-sources-failed message with code "11".
            if (view.getAdType().equals("banner") || view.getAdType().equals("native") || view.getAdType().equals("splash")) {
                SendMessageUtil.getInstance().sendAllLoadNetworkAdEnd(context, view.getAdUnitId(), "11", view.getRequestId());
            }
            // Once every banner source has failed and refreshTime is positive, a full reload is
            // posted after refreshTime milliseconds.
            if (null != configResponse.getAdType() && "banner".equals(configResponse.getAdType()) && refreshTime > 0) {
                // All waterfall entries failed; schedule a banner refresh
                if (view != null) {
                    Log.d("refreshTime", "All Ads load Fail, refresh time start: " + refreshTime);
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.REFRESH_TIME, view.getAdUnitId() + ",Time:" + refreshTime);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.loadAd();
                            }

                        }
                    }, refreshTime);
                }

            }
            return false;
        }
    }
    /**
     * Returns an empty string while no config is held.
     */
    public String getAdType() {
        if(configResponse == null){
            return "";
        }
        return configResponse.getAdType();
    }



    /**
     * Runs its body only once. It cancels the request, removes loadRunnable and resets this unit's
     * frequency cache entry to "", ignoring any error from the cache. It then nulls view and
     * context, so delayed reloads already posted find a null view and do nothing.
     */
    void destroy() {
        if (!this.destroyed) {
            if (this.pendingRequest != null) {
                this.pendingRequest.cancel();
                this.pendingRequest = null;
            }

            this.active = false;
            this.handler.removeCallbacks(this.loadRunnable);

            try {
                LruCache frequencyCache = TradPlus.getFrequencyCache();
                if (frequencyCache != null) {
                    frequencyCache.put(this.adUnitId, "");
                }
            } catch (Exception e) {

            }

            this.view = null;
            this.context = null;
            this.destroyed = true;
        }
    }


    /**
     * Cancelling first clears the loading flag, so the retry is not rejected by startLoad.
     */
    void refresh() {
        cancelPendingRequest();
        retryLoad();
    }


    /**
     * Only clears the loading flag and any pending request.
     */
    void abortLoad() {
        cancelPendingRequest();


        if (view == null) {
            return;
        }



    }

    /**
     * Returns the head entry's config placement id, or "" when it is null or the list is empty;
     * the head entry must have a config.
     */
    public String getSourcePlacementId() {
        if (waterfallList.size() > 0) {
            String pId = waterfallList.get(0).getConfig().getPlacementId();
            return pId != null ? pId : "";
        } else {
            return "";
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if adsource_placement_id is null or not
     * numeric. An empty list gives 0.
     */
    public int getAdSourceId() {
        if (waterfallList.size() > 0) {
            int pId = Integer.parseInt(waterfallList.get(0).getAdsource_placement_id());
            Log.i("adsource_pIdTest", "getAdSourceId: " +pId);
            return pId;
        } else {
            return 0;
        }
    }

    public String getAdName() {
        String adName = "";
        if (waterfallList != null && waterfallList.size() > 0) {
            adName = waterfallList.get(0).getName();
        }
        return adName;
    }



    /**
     * Returns null when the list is empty, so callers must check.
     */
    public ConfigResponse.WaterfallBean getFirstWaterfall() {
        if (waterfallList != null && waterfallList.size() > 0) {
            return waterfallList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns "" when the list is empty or the head id is null.
     */
    public String getAdId() {
        String adId = "";
        if (waterfallList != null && waterfallList.size() > 0) {
            if(waterfallList.get(0).getId() != null){
                adId = waterfallList.get(0).getId();
            }
        }
        return adId;
    }

}
