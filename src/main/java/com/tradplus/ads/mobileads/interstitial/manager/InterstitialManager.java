/*
 * Caches interstitial ads for one unit in a fixed array of slots, one per waterfall entry, where
 * each slot holds at most one TradPlusInterstitial, a status code and its ad source placement id.
 * initWithConfig must run first: it sizes the slots, sets cacheCount to the smaller of the
 * config's cache number and waterfall size, and then signals canLoadListener. load and loadNext
 * call loadSlots, which fills slots in waterfall order until cacheCount ads are held, realigns
 * them to the waterfall and reports an outcome code to loadActionListener. showAd, getReadyAd and
 * getFirstReadyAd free slots whose ads have gone stale before returning a ready ad. Each slot's ad
 * callbacks are forwarded to adListener.
 */
package com.tradplus.ads.mobileads.interstitial.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.TaskUtils;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.retry.RetryActionLoader;
import com.tradplus.ads.mobileads.util.TradPlusInterstitialConstants;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.SendMessageUtil;

public final class InterstitialManager extends BaseInterstitialManager {

    /**
     * Allocated only on the first initWithConfig, so its length stays the first config's waterfall
     * size, while later configs still replace every entry with an empty Slot.
     */
    protected Slot[] slots;
    protected int cacheNum;
    /**
     * Number of ads to keep loaded, for example cacheNum 3 with 5 waterfall entries gives 3; a
     * value of 0 makes loadSlots report a load failure at once.
     */
    protected int cacheCount;
    public Context context;
    public Handler handler;
    protected int waterfallSize;
    private String adType;
    public String unitId;
    /**
     * Id of the first waterfall entry; the value "0" stops releaseSlot from clearing anything and
     * makes loadSlots end with code "9" instead of reloading ads.
     */
    private String firstWaterfallId;
    private CanLoadListener canLoadListener;
    public TradPlusInterstitial.InterstitialAdListener adListener;
    public ShowListener showListener;
    public OnAllInterstatitialLoadedStatusListener allLoadedListener;

    /**
     * Receives the outcome codes "7", "8", "4", "9" and "1" from loadSlots, which calls it without
     * a null check, so it must be set before any load.
     */
    public RetryActionLoader.LoadActionListener loadActionListener;

    /**
     * new Handler() binds to the calling thread's Looper, so the manager has to be built on a
     * thread that has one, such as the main thread.
     */
    public InterstitialManager(Context context, String unitId, CanLoadListener canLoadListener) {
        super();
        this.context = context;
        this.unitId = unitId;
        this.canLoadListener = canLoadListener;
        handler = new Handler();
    }

    /**
     * Status as used below: 0 means the position may still get an ad, 1 means an ad was created
     * for it, and -1 or 2 mean it was released; load turns -1 and 2 back into 0.
     */
    public final class Slot {
        TradPlusInterstitial ad;
        int status;
        String adSourcePId;

    }

    /**
     * Swaps each slot into the index of the waterfall entry with the same placement id; for slots
     * [B, A] and waterfall [A, B], i=0 matches j=1 and swaps to [A, B], then i=1 matches itself.
     */
    private void sortSlots(ConfigResponse config) {
        int i, j;
        if (slots == null) {
            return;
        }
        for (i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            for (j = 0; j < config.getWaterfall().size(); j++) {
                String pId = config.getWaterfall().get(j).getAdsource_placement_id();

                if (slot != null && TextUtils.equals(slot.adSourcePId, pId)) {
                    slots[i] = slots[j];
                    slots[j] = slot;
                }
            }
        }
    }

    /**
     * Frees each slot whose ad is both showing and past its show timeout; this assumes slots and
     * all its entries are set, since neither is null-checked here.
     */
    private boolean removeTimeoutInterstitialByShowStatus() {
        boolean removed = false;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].ad != null) {
                if (slots[i].ad.isShowTimeOut() && slots[i].ad.isShowing()) {
                    LogUtil.ownShow("showing remove");
                    releaseSlot(slots[i].ad, -1);
                    removed = true;
                }
            }
        }
        Log.i("timeout", "removeTimeoutInterstitialByShowStatus: " + removed);
        return removed;
    }

    /**
     * Returns the first index holding a ready ad, or -1; any ad passed over that is neither ready
     * nor loading is released, so the scan also frees failed slots.
     */
    private int findReadyIndex() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                TradPlusInterstitial ad = slots[i].ad;
                if (ad != null) {
                    if (ad.isReady()) {
                        return i;
                    } else {
                        if (ad != null && !ad.isLoadingState()) {
                            releaseSlot(ad, -1);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Result is an index into slots or -1; the Helium comparison uses the ad's own ecpm for slot 0
     * but the waterfall ecpm that loadSlots stored for the later ad.
     */
    private int selectBestIndex() {
        if (slots == null || slots[0] == null) {
            return -1;
        }
        //首位为就绪的Helium时，与后面第一个就绪广告比较ecpm
        if (slots[0].ad != null && slots[0].ad.getChannelName().equals(
                "Helium") && slots[0].ad.isReady()) {
            try {
                double firstEcpm = Double.parseDouble(slots[0].ad.getEcpm());
                double tempEcpm = 0;
                int tempIndex = -1;

                for (int i = 1; i < slots.length; i++) {
                    if (slots[i] != null) {
                        TradPlusInterstitial tempAd = slots[i].ad;
                        if (tempAd != null && tempAd.isReady() && !TextUtils.isEmpty(tempAd.getAdSourceEcpm())) {
                            tempEcpm = Double.parseDouble(tempAd.getAdSourceEcpm());
                            tempIndex = i;
                            break;
                        }
                    }
                }
                // A tie keeps slot 0; if no later ready ad had an ecpm, tempEcpm stays 0. For
                // example first 2.5 and next ready 3.0 at index 2 returns 2.
                if (firstEcpm >= tempEcpm) {
                    return 0;
                } else return tempIndex;
            } catch (Exception e) {
                return findReadyIndex();
            }
        }
        return findReadyIndex();
    }

    /**
     * Frees ads that are not ready, not loading and not showing, which covers failed loads; ads
     * still on screen are left for the show-timeout pass.
     */
    private boolean removeTimeoutInterstitialByReady() {
        boolean removed = false;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].ad != null) {
                Log.i("timeout===", "removeTimeoutInterstitialByReady: " + slots[i].ad.isReady());
                if (!slots[i].ad.isReady()) {
                    Log.i("timeout===", "removeTimeoutInterstitialByReady isloading: " + slots[i].ad.isLoadingState());
                    if (slots[i] != null && slots[i].ad != null && !slots[i].ad.isLoadingState() && !slots[i].ad.isShowing()) {
                        releaseSlot(slots[i].ad, -1);
                        Log.i("timeout===", "removeTimeoutInterstitialByReady: ");
                        removed = true;
                    }
                }
            }
        }
        Log.i("timeout", "removeTimeoutInterstitialByReady: " + removed);
        return removed;
    }

    /**
     * Returns null when nothing is ready; an exception thrown by show is caught, and the ad is
     * still returned to the caller.
     */
    public final TradPlusInterstitial showAd(String tag) {
        if (slots == null) {
            return null;
        }
        removeTimedOut();
        int bestIndex = selectBestIndex();
        if (bestIndex == -1) {
            return null;
        }
        TradPlusInterstitial ad = null;
        try {
            ad = slots[bestIndex].ad;
            ad.setAdSceneId(tag);
            if (ad != null) {//判断ad是否为空

                ad.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * 释放slot服务器缓存数量方法
     *
     * @param isReleaseStatus 释放状态，成功或失败-1。成功或已show已使用2
     */
    public final void releaseSlot(TradPlusInterstitial ad, int isReleaseStatus) {
        if (TextUtils.equals(firstWaterfallId, "0")) { //兜底不释放缓存池
            return;
        }
        if (ad != null && slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].ad != null) {
                    // Only the first slot with a matching placement id is cleared; the emptied
                    // slot counts as free in loadSlots, and its non-zero status keeps it from
                    // being refilled until load resets it to 0.
                    if (slots[i].adSourcePId.equals(ad.getAdSourcePId())) {
                        slots[i].ad = null;
                        slots[i].status = isReleaseStatus;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Saves the frequency settings, derives the cache target and slot array from the config, and
     * only then calls canLoadListener.canLoad, so loading can start against initialized slots.
     */
    public final void initWithConfig(ConfigResponse config) {
        FrequencyUtils.getInstance().saveFrequency(context, config.getFrequency(), unitId, PushMessageUtils.Type.EV_TRADPLUS.getValue());
        cacheNum = config.getCacheNum();
        waterfallSize = config.getWaterfall().size();
        if (waterfallSize > 0) {
            firstWaterfallId = config.getWaterfall().get(0).getId();
        }

        if (cacheNum < waterfallSize) {
            cacheCount = cacheNum;
        } else {
            cacheCount = waterfallSize;
        }
        adType = config.getAdType();
        if (slots == null) {
            slots = new Slot[waterfallSize];
        }


        // Every entry is replaced, so ads and statuses held from a previous config are dropped
        // here.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
        CustomLogUtils.getInstance()
                .log(CustomLogUtils.TradPlusLog.UNITID_INIT_SUCCESS,unitId);

        if(canLoadListener != null) {
            canLoadListener.canLoad();
        }

    }

    /**
     * Does nothing before initWithConfig; otherwise it first frees ads past their show timeout,
     * then reopens released positions so they can be loaded again.
     */
    public final void load(final ConfigResponse config, final String requestId) {
        if (slots == null) {
            return;
        }
        if (slots != null) {//load时将上次缓存的缓存状态为-1，2的恢复可缓存的0
            removeTimeoutInterstitialByShowStatus();
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].status == -1||slots[i].status == 2) {
                    slots[i].status = 0;
                }
            }
        }
        loadSlots(config, requestId);
    }

    /** Loads the next untried source unless one is still pending; false when none is pending and none is left. */
    public final boolean loadNext(ConfigResponse config, String requestId) {
        boolean untried = false;
        for (Slot slot : slots) {
            if (slot.ad != null && !slot.ad.isReadyState()) {
                return true;
            }
            // Status 0 comes from the Slot default or from load's reset, so it marks positions
            // that may still receive an ad.
            untried |= slot.status == 0;
        }
        if (untried) {
            loadSlots(config, requestId);
        }
        return untried;
    }

    /**
     * Work is handed to TaskUtils.runOnUiThread; it counts held ads, creates ads for positions in
     * waterfall order until cacheCount is reached, realigns slots, counts ready ads and reports
     * one outcome code.
     */
    private void loadSlots(final ConfigResponse config, final String requestId) {
        TaskUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int cacheIndex = 0;
                CustomLogUtils.getInstance()
                        .log(CustomLogUtils.TradPlusLog.LOAD_START,unitId);
                if (cacheCount == 0) {
                    SendMessageUtil.getInstance().sendLoadAdFailed(context, unitId, requestId);
                    return;
                }

                //已有广告的slot计入缓存数量
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].ad != null) {
                        cacheIndex++;
                    }
                }

                for (int i = 0; i < slots.length; i++) {
                    // For example with cacheCount 2 and slot 0 already holding an ad, cacheIndex
                    // starts at 1, the next status-0 position gets a new ad and raises it to 2,
                    // and later positions only refresh their placement id. This assumes the
                    // waterfall has at least as many entries as slots.
                    if (cacheIndex != cacheCount) {
                        ConfigResponse.WaterfallBean bean = config.getWaterfall().get(i);
                        //竞价与非竞价广告源同样处理
                        if (TradPlusInterstitialConstants.isHeaderBiddingType(bean.getNew_sort_type())
                                || !TradPlusInterstitialConstants.isHeaderBiddingType(bean.getNew_sort_type())) {
                            // An ad is built for each position reached before the target, but it
                            // is stored only if the slot's status was 0.
                            TradPlusInterstitial newAd = new TradPlusInterstitial(context, unitId);
                            newAd.getInterstitialView().getAdViewController().configResponse = config;
                            // This waterfall ecpm is what selectBestIndex reads back through
                            // getAdSourceEcpm.
                            newAd.setAdSourceEcpm("" + config.getWaterfall().get(i).getEcpm());
                            newAd.setWaterfallBean(config.getWaterfall().get(i));
                            newAd.setRequestId(requestId);
                            newAd.setChannelName(bean.getName());
                            int slotIndex;
                            // Claiming a position moves it from 0 to 1 so that a later pass will
                            // not create another ad for it; otherwise the ad gets position -1 and
                            // is not kept.
                            if (slots[i].status == 0) {
                                slots[i].status = 1;
                                slotIndex = i;
                            } else {
                                slotIndex = -1;
                            }
                            newAd.setAdPosition(slotIndex);
                            newAd.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
                                @Override
                                public void onInterstitialLoaded(TradPlusInterstitial interstitial) {
                                    if (adListener != null) {
                                        adListener.onInterstitialLoaded(interstitial);
                                    }
                                }

                                @Override
                                public void onInterstitialDismissed(TradPlusInterstitial interstitial) {
                                    if (adListener != null) {
                                        adListener.onInterstitialDismissed(interstitial);
                                    }
                                }

                                @Override
                                public void onInterstitialFailed(TradPlusInterstitial interstitial, TPError error) {
                                    if (adListener != null) {
                                        adListener.onInterstitialFailed(interstitial, error);
                                    }
                                }

                                @Override
                                public void onInterstitialShown(TradPlusInterstitial interstitial) {
                                    if (adListener != null) {
                                        adListener.onInterstitialShown(interstitial);
                                    }
                                }

                                @Override
                                public void onInterstitialClicked(TradPlusInterstitial interstitial) {
                                    if (adListener != null) {
                                        adListener.onInterstitialClicked(interstitial);
                                    }
                                }

                                @Override
                                public void onInterstitialRewarded(TradPlusInterstitial interstitial) {
                                    if (adListener != null) {
                                        adListener.onInterstitialRewarded(interstitial);
                                    }
                                }
                            });
                            newAd.setAdSourcePId(slotIndex >= 0 ? config
                                    .getWaterfall().get(slotIndex).getAdsource_placement_id() : "");
                            if (slotIndex >= 0) {
                                // For waterfall ids "22" and "26" the ad source placement id is
                                // used as the placement id; every other id takes it from the
                                // entry's config.
                                newAd.setPlacementId(config
                                        .getWaterfall().get(slotIndex).getId().equals("22") || config
                                        .getWaterfall().get(slotIndex).getId().equals("26") ?
                                        config
                                                .getWaterfall().get(slotIndex).getAdsource_placement_id() :
                                        config
                                                .getWaterfall().get(slotIndex).getConfig().getPlacementId());
                            }

                            if (slotIndex != -1) {
                                slots[slotIndex].ad = newAd;
                                slots[slotIndex].adSourcePId = slotIndex >= 0 ? config
                                        .getWaterfall().get(slotIndex).getAdsource_placement_id() : "";
                                cacheIndex++;
                            }
                        }
                    } else {//不在slots重新赋值
                        // Once the cache target is met, the remaining positions keep their ad and
                        // status and only take their placement id from the current config, which
                        // sortSlots then matches on.
                        slots[i].adSourcePId = config.getWaterfall().get(i).getAdsource_placement_id();
                    }
                }

                // Realigns slots with waterfall order by placement id, so positions held from an
                // earlier load end up at their entry's index.
                sortSlots(config);

                // An ad counts as ready if either isReady or justReady holds.
                int isReadyCount = 0;
                for (int i = 0; i < slots.length; i++) {

                    if (slots[i] != null && slots[i].ad != null) {
                        if ((slots[i].ad.isReady())) {
                            isReadyCount++;
                        } else if (slots[i].ad != null && slots[i].ad.justReady()) {
                            isReadyCount++;
                        }
                    }


                }
                LoadRequest loadRequest = new LoadRequest(context,PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
                loadRequest.setLuid(unitId);
                loadRequest.setRequestId(requestId);
                // With no network, code "7" is reported before any ready count is checked, and no
                // ad is loaded.
                if(!DeviceUtils.isNetworkAvailable(context)){
                    loadActionListener.onLoadAction("7", requestId);
                } else {
                    // When the cache is already full of ready ads, listeners hear about the first
                    // ready one and no load is started.
                    if (isReadyCount == cacheCount) {
                        if(adListener != null){
                            adListener.onInterstitialLoaded(getFirstReadyAd());
                        }
                        loadActionListener.onLoadAction("8", requestId);

                        return;
                    } else {
                        // If the frequency check refuses another show, code "4" is reported and
                        // nothing is loaded.
                        if (!FrequencyUtils.getInstance()
                                .needFrequencyShow(context,
                                        unitId, PushMessageUtils.Type.EV_TRADPLUS.getValue())) {
                            loadActionListener.onLoadAction("4", requestId);
                            return;
                        }
                        // An empty waterfall with a non-negative cacheNum gives cacheCount 0 and
                        // returns above, so firstWaterfallId is set whenever this line is reached.
                        if (firstWaterfallId.equals("0")) {//全空后还有兜底
                            loadActionListener.onLoadAction("9", requestId);
                            return;
                        } else {
                            // Code "1" is reported and then load() is called on every held ad that
                            // is not ready, which covers both newly created ads and older ones
                            // kept in their slots.
                            loadActionListener.onLoadAction("1", requestId);
                            //未就绪的缓存广告重新加载
                            for (int j = 0; j < slots.length; j++) {
                                Slot cacheSlot = slots[j];
                                if (cacheSlot != null && cacheSlot.ad != null) {
                                    if (!cacheSlot.ad.isReady()) {
                                        TradPlusInterstitial cacheAd = cacheSlot.ad;
                                        if (cacheAd != null) {
                                            cacheAd.load();
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The non-short-circuit | makes sure both passes run even when the first one already removed
     * something.
     */
    public final boolean removeTimedOut() {
        return removeTimeoutInterstitialByShowStatus()
                | removeTimeoutInterstitialByReady();
    }

    /**
     * Same scan as findReadyIndex but returns the ad itself; any exception during the scan is
     * swallowed and null is returned.
     */
    public final TradPlusInterstitial getReadyAd() {
        DeviceUtils.isMainThread();
        if (slots == null) {
            return null;
        }
        removeTimedOut();

        try {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    TradPlusInterstitial ad = slots[i].ad;
                    if (ad != null) {

                        if (ad.isReady()) {
                            return ad;
                        } else {
                            if (slots[i] != null&&slots[i].ad != null &&!slots[i].ad.isLoadingState()) {
                                releaseSlot(ad, -1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the ready ads reach cacheCount, or when every slot is settled and the slot count
     * equals the waterfall size. For example, statuses [1 ready, -1, 0 non-bidding] give 1+1+0 = 2
     * of 3, so the result is false.
     */
    public final boolean isAllFinished(ConfigResponse config) {
        int isReadyCount = 0;
        int failedCount = 0;
        int showendCount = 0;
        int unBiddingSuccessCount = 0;
        for (int i = 0; i < slots.length; i++) {
            // An untried position counts as settled only when its waterfall entry is header
            // bidding; an untried non-bidding entry keeps the result false.
            if (slots[i].status == 0) {
                ConfigResponse.WaterfallBean bean = config.getWaterfall().get(i);
                if(TradPlusInterstitialConstants.isHeaderBiddingType(bean.getNew_sort_type())) {
                    unBiddingSuccessCount++;
                }
            } else if (slots[i].status == 1) {
                if (slots[i] != null && slots[i].ad != null &&
                        slots[i].ad.mCurrentInterstitialState != null) {
                    if(slots[i].ad.isReadyState()) {
                        isReadyCount++;
                    }
                }
            } else if (slots[i].status == 2) {
                showendCount++;
            } else {
                failedCount++;
            }
        }
        LogUtil.ownShow("isReadyCount = " + isReadyCount
                + " failedCount = " + failedCount + " showendCount = " + showendCount + " " +
                "unBiddingSuccessCount = " + unBiddingSuccessCount);
        if (isReadyCount == cacheCount) {
            return true;
        } else {
            return (failedCount + isReadyCount + showendCount + unBiddingSuccessCount) == slots.length
                    && (failedCount + isReadyCount + showendCount + unBiddingSuccessCount) == waterfallSize;
        }
    }
///    判断缓存中就绪广告数是否达到缓存数量
    public final boolean isCacheReady() {
        // Counts ads for which isReady holds, ignoring slot status, and returns true only when
        // that count equals cacheCount exactly.
        boolean isAllReady = false;
        int isReadyCount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].ad != null&&slots[i].ad.isReady()) {
                isReadyCount++;
            }
        }
        LogUtil.ownShow("all ready  readyCount = " + isReadyCount + " mCountCache = " + cacheCount);
        if (isReadyCount == cacheCount) {
            isAllReady = true;
        }

        return isAllReady;
    }

    /**
     * Uses the same settled counts as isAllFinished, but instead of matching the waterfall size it
     * requires at least one ready ad, so a round where every slot failed returns false.
     */
    public final boolean isLoadFinished(ConfigResponse config) {
        int isReadyCount = 0;
        int failedCount = 0;
        int showendCount = 0;
        int unBiddingSuccessCount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].status == 0) {
                ConfigResponse.WaterfallBean bean = config.getWaterfall().get(i);
                if(TradPlusInterstitialConstants.isHeaderBiddingType(bean.getNew_sort_type())) {
                    unBiddingSuccessCount++;
                }
            } else if (slots[i].status == 1) {
                if (slots[i].ad != null && slots[i].ad.isReadyState()) {
                    isReadyCount++;
                }
            } else if (slots[i].status == 2) {
                showendCount++;
            } else {
                failedCount++;
            }
        }
        LogUtil.ownShow("isReadyCount = " + isReadyCount
                + " failedCount = " + failedCount + " showendCount = " + showendCount + " " +
                "unBiddingSuccessCount = " + unBiddingSuccessCount);
        if (isReadyCount == cacheCount) {
            return true;
        } else {
            return (failedCount + isReadyCount + showendCount + unBiddingSuccessCount) == slots.length
                    && isReadyCount > 0;
        }
    }

    /**
     * 获取缓存中的第一个准备完成状态广告
     */
    public final TradPlusInterstitial getFirstReadyAd() {
        // Unlike getReadyAd, this does not run removeTimedOut first, although it still releases
        // idle ads that are not ready while it scans.
        if (slots != null && slots.length > 0) {
            for (Slot slot : slots) {
                if (slot != null && slot.ad != null) {
                    if (slot.ad.isReady()) {
                        return slot.ad;
                    } else {
                        if (slot != null && slot.ad != null && !slot.ad.isLoadingState()) {
                            releaseSlot(slot.ad, -1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one block per waterfall entry with its ecpm, a Y/N ready flag, name, placement id and
     * screen orientation; it indexes slots by waterfall position, so it assumes slots has at least
     * as many entries as the waterfall.
     */
    public final String buildDebugInfo(ConfigResponse config) {
        String debugInfo = "";
        if (config != null) {
            for (int i = 0; i < config.getWaterfall().size(); i++) {
                debugInfo += "----------------------\n";
                debugInfo += "ecpm" + " = " + config.getWaterfall().get(i).getEcpm();
                String adSourcePId = config.getWaterfall().get(i).getConfig().getPlacementId();
                String customName = config.getWaterfall().get(i).getName();
                if (slots[i] == null || slots[i].ad == null ||
                        slots[i].ad.getInterstitialView() == null ||
                        slots[i].ad.getInterstitialView().getAdViewController() == null) {
                    debugInfo += "N -- customName: " + customName + " - placementId: " + adSourcePId;
                } else {
                    debugInfo +=  (slots[i].ad.isReady() ? "Y" : "N") + " -- customName: " + customName + " - placementId: " + adSourcePId;
                }
                debugInfo += "\n";
                if (slots[i] == null || slots[i].ad == null || slots[i].ad.getInterstitialView() == null ||
                        slots[i].ad.getInterstitialView().getAdViewController() == null ||
                        slots[i].ad.getInterstitialView().getAdViewController().configResponse == null) {
                    // Without an ad or its config the entry's direction cannot be read, so the
                    // block states that it is unknown.
                    debugInfo += "检测屏幕" + (DeviceUtils.isScreenLandscapeOrientation(context) ? "横屏" : "竖屏")
                            + "screenOrientation = " + DeviceUtils.getScreenOrientationToString(context)
                            + " direction = 未知,失败已销毁"
                            + "\n"
                    ;
                } else {
                    debugInfo += "检测屏幕" + (DeviceUtils.isScreenLandscapeOrientation(context) ? "横屏" : "竖屏")
                            + "screenOrientation = " + DeviceUtils.getScreenOrientationToString(context)
                            + " direction = " + DeviceUtils.getScreenOrientationToString(
                            slots[i].ad.getInterstitialView().getAdViewController().findWaterfallBean(slots[i].ad.getInterstitialView().getAdViewController().configResponse).getDirection())
                            + "\n"
                    ;
                }


            }
        } else {
            debugInfo = "config获取失败";
        }


        return debugInfo;
    }


    /**
     * Reports a dismiss to adListener for each ad that is showing; it neither closes those ads nor
     * releases their slots.
     */
    public final void dismissShowing() {
        if (slots != null) {
            try {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        if (slots[i].ad != null) {
                            if (slots[i].ad.isShowing()) {
                                LogUtil.ownShow("ondestroy dismiss");
                                if (adListener != null) {
                                    adListener.onInterstitialDismissed(slots[i].ad);
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }
}
