/*
 * Runs a waterfall over one ad unit's line items until one ad is ready, all items fail, or nothing
 * can start. startLoading orders the items: a weighted random draw in shuffle mode, otherwise a
 * shuffle followed by a sort. It then either starts header bidding and waits, or resumes
 * MediatorHandler straight away. MediatorHandler lives on the main looper; its dispatch and
 * per-item timeout messages both call loadNextLineItems, which loads up to parallelCount adapters
 * at a time. Adapters call back into this class for bid, load, show, click, close, video and
 * reward events, and loadedAdapters, cachedAdapters and the per-run id lists are the state those
 * paths share. notifyLoadSuccess or notifyAdUnitFailed ends a run: each pauses the handler,
 * reports at most once per run and clears running.
 */
package com.tornerel.ads.core.internal.mediator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.LoadMode;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.tracker.InnerTrackAdUnitItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.base.AbstractAd;
import com.tornerel.ads.core.internal.base.AdBase;
import com.tornerel.ads.core.internal.base.AdapterStatus;
import com.tornerel.ads.core.internal.base.BaseFeedAd;
import com.tornerel.ads.core.internal.base.BannerAd;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.record.AdShowRecorder;
import com.tornerel.ads.core.internal.listener.AdEventListener;
import com.tornerel.ads.core.internal.listener.AdSkipListener;
import com.tornerel.ads.core.internal.listener.AdUnitListener;
import com.tornerel.ads.core.internal.listener.FeedEventListener;
import com.tornerel.ads.core.internal.listener.RewardListener;
import com.tornerel.ads.core.internal.listener.VideoPlayListener;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the listener for every adapter it creates, so each adapter callback arrives here first
 * and is then tracked and forwarded to the unit listener or, failing that, to the ad listener.
 */
public class WaterfallMediator<T extends AdBase> extends BaseMediator<T>
        implements AdEventListener, FeedEventListener, VideoPlayListener, RewardListener, AdSkipListener {
    AdUnit adUnit;
    /**
     * Working order of the unit's filtered line items. It is reassigned or re-sorted under lock by
     * startLoading, shuffleLineItems, onAdLoaded and onHeaderBiddingSuccess. The waterfall reads
     * it front to back, so position is priority.
     */
    List<LineItemConfig> lineItems;
    String logTag;
    AdUnitListener unitListener;
    AdEventListener adListener;
    /**
     * Upper bound on adapters loading at the same time. loadNextLineItems subtracts the adapters
     * that are loading and not timed out to get the free slots for one pass.
     */
    int parallelCount;
    /**
     * Set once any load, or any bid-driven load in shuffle mode, starts in this run. If every item
     * has been checked and this is still false, the run fails with "No LineItem Started".
     */
    boolean loadStarted;

    /**
     * Current adapter per config id, created by getOrCreateAdapter and removed when retireAdapter
     * replaces it. Wrapped in a synchronized map because callbacks may read it off the main
     * thread.
     */
    Map<String, T> loadedAdapters;
    /**
     * Retired adapters that were still enabled, kept because they may still finish loading. The
     * ready lookups check this map before loadedAdapters for each item.
     */
    Map<String, T> cachedAdapters;
    MediatorHandler handler;
    /**
     * Ids already handed to loading, or found ready, in this run. The load loop skips them, so
     * each item is started at most once per run.
     */
    List<String> checkedLineItems;
    /**
     * reportFailed appends without checking, so an id can appear more than once. Only contains()
     * reads this list.
     */
    List<String> failedLineItems;
    /**
     * Filled by the timeout message when the adapter is not ready in time. onAdLoaded removes the
     * id again, so a late load stops counting as a failure in isAllFailed.
     */
    List<String> timedOutLineItems;

    /**
     * Every error reported while the run is active. It is attached to the unit-level error that
     * notifyAdUnitFailed sends.
     */
    private List<AdError> lineItemErrors;
    /**
     * Ids whose ad request has already been tracked in this run, so the request event fires once
     * per item per run even when both a bid and a load are started.
     */
    private List<String> requestedLineItems;
    /**
     * Bids started and not yet answered. Success and failure callbacks remove ids, and an empty
     * list means the bidding phase is over.
     */
    List<String> headerBiddingIds;
    /**
     * Number of bids outstanding at the end of startHeaderBidding. The timeout runnable compares
     * it with the live list size to tell whether any bid has come back.
     */
    private int headerBiddingCount;
    private long startTime;
    /**
     * True from startLoading until a success or failure is reported. Callbacks that arrive after
     * that stop before triggering another pass.
     */
    private boolean running;
    /**
     * Guards the unit-level success or failure report so it fires once per run, even if both paths
     * are reached.
     */
    private boolean notified;


    /**
     * Guards the reassignment and sorting of lineItems, and the lookups that walk it for callers
     * outside the waterfall.
     */
    final Object lock = new Object();
    private LineItemFilter lineItemFilter;
    private AdapterFactory<T> adapterFactory;
    private LoadMode.Priority priority;
    /**
     * Banner refresh interval saved when a banner adapter is retired. getOrCreateAdapter applies
     * it to the next banner adapter created for the same config id.
     */
    private Map<String, Integer> refreshIntervals = new HashMap<>();

    // HeaderBidding 等待超时后，若仍没有任何 HeaderBidding 返回，则开始普通 Waterfall。
    private Runnable headerBiddingTimeout = new Runnable() {
        @Override
        public void run() {
            // Posted by startLoading with the unit's bidding timeout and removed by both notify
            // methods; the running check skips it if the run already ended. When some bids have
            // returned, it only logs, and resuming is left to the bid callbacks, which resume once
            // the outstanding list becomes empty.
            if (running) {
                // Three bids started and none answered gives size 3 == count 3, so the waterfall
                // resumes. If one has already succeeded, size 2 != 3, and only the log line runs.
                if (headerBiddingIds.size() == headerBiddingCount) {
                    LogUtil.d(logTag, "Header Bidding All Reach TimeOut, Do Normal Waterfall");
                    handler.resume();
                } else {
                    LogUtil.d(logTag,
                            "Header Bidding Has Finish At Least One, Normal Waterfall Has Started");
                }
            }
        }
    };

    public WaterfallMediator(AdUnit adUnit, LineItemFilter lineItemFilter,
                             AdapterFactory<T> adapterFactory) {
        this.logTag = adUnit.getName() + "_" + adUnit.getAdType();
        // Must be set before collectAds, which passes it to filterLineItems.
        this.lineItemFilter = lineItemFilter;
        collectAds(adUnit);
        this.adapterFactory = adapterFactory;

        // Relies on collectAds having filled lineItems. The count only sizes the initial capacity
        // of the maps.
        int count = getLineItemCount();
        loadedAdapters = Collections.synchronizedMap(new HashMap<>(count));
        cachedAdapters = Collections.synchronizedMap(new HashMap<>(count));

        // The handler starts paused, so no pass runs until startLoading calls resume, directly or
        // after bidding.
        handler = new MediatorHandler(this, Looper.getMainLooper());
        checkedLineItems = new ArrayList<>();
        failedLineItems = new ArrayList<>();
        timedOutLineItems = new ArrayList<>();
        requestedLineItems = new ArrayList<>();
        headerBiddingIds = new ArrayList<>();
        lineItemErrors = new ArrayList<>();
        LogUtil.d(logTag, "Init Mediator");
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Reads parallelism and priority from the unit's load mode and replaces lineItems with the
     * filtered list under lock. It runs in the constructor before the other collections exist.
     */
    @Override
    public void collectAds(AdUnit adUnit) {
        this.adUnit = adUnit;
        parallelCount = this.adUnit.getLoadMode().getParallelCount();
        priority = this.adUnit.getLoadMode().getPriority();

        synchronized (lock) {
            lineItems = this.adUnit.filterLineItems(lineItemFilter);
        }
    }

    private int getLineItemCount() {
        return lineItems.size();
    }

    @Override
    public void setUnitListener(AdUnitListener listener) {
        this.unitListener = listener;
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    /**
     * Does nothing while a run is active. Otherwise it resets every per-run list, flag and counter
     * before choosing how to start, because later passes rely on them being empty.
     */
    @Override
    public void startLoading() {
        if (!running) {
            LogUtil.d(logTag, "Start Mediator, " + adUnit.getLoadMode());
            running = true;
            checkedLineItems.clear();
            loadStarted = false;
            notified = false;
            failedLineItems.clear();
            timedOutLineItems.clear();
            requestedLineItems.clear();
            headerBiddingIds.clear();
            headerBiddingCount = 0;
            lineItemErrors.clear();

            startTime = System.currentTimeMillis();
            // Collections.sort is stable, so the shuffle before it puts items that compare equal
            // in random relative order, while unequal items keep their sorted positions.
            if (adUnit.getLoadMode().getMode() == LoadMode.Mode.SHUFFLE) {
                shuffleLineItems();
            } else {
                synchronized (lock) {
                    Collections.shuffle(lineItems);
                    Collections.sort(lineItems);
                }
            }
            logLineItems();

            // Shuffle mode and the CL subclass go straight to the waterfall. resume posts a
            // dispatch message, so the first pass runs later on the main looper, not inside this
            // call.
            if (adUnit.getLoadMode().getMode() == LoadMode.Mode.SHUFFLE) {
                LogUtil.d(logTag, "Shuffle Mode, Directly Start Waterfall");
                handler.resume();
            }
            // CL 模式
            else if (this instanceof CLMediator) {
                LogUtil.d(logTag, "CL Mode, Directly Start Waterfall");
                handler.resume();
            } else {
                // While bids are outstanding the handler stays paused. The waterfall begins when
                // the timeout runnable fires with no answers, or when the bid callbacks see the
                // outstanding list become empty.
                if (startHeaderBidding()) {
                    int timeOut = adUnit.getHeaderBiddingRequestTimeOut();
                    LogUtil.d(logTag, "Has LineItem Do Header Bidding, Wait Bidding RequestTimeOut: "
                            + timeOut + "ms");
                    handler.postDelayed(headerBiddingTimeout, timeOut);
                } else {
                    LogUtil.d(logTag, "No LineItem Do Header Bidding, Directly Start Waterfall");
                    handler.resume();
                }
            }
        } else {
            LogUtil.d(logTag, "Mediator Is Loading");
        }
    }

    /**
     * Debug dump of the current order, called after each reordering.
     */
    void logLineItems() {
        String name = adUnit.getLoadMode().getMode().getName();

        LogUtil.d(logTag,
                "===== " + name + ", LineItem List (Size " + lineItems.size() + ") Is: =====");
        for (LineItemConfig lineItem : lineItems) {
            LogUtil.d(logTag, lineItem.getDescription());
        }
        LogUtil.d(logTag,
                "===== " + name + ", LineItem List (Size " + lineItems.size() + ") End. =====");
    }

    /**
     * Builds the order by repeated weighted draws without replacement. Each chosen item is removed
     * from the copy, so an item with a higher ratio tends to come earlier. With ratios A=1 and
     * B=3, A is first with probability 1/4. The new list replaces lineItems under lock.
     */
    private void shuffleLineItems() {
        List<LineItemConfig> lineItemsCopy = new ArrayList<>(lineItems);
        List<LineItemConfig> shuffledList = new ArrayList<>();
        for (int i = 0, size = lineItemsCopy.size(); i < size; i++) {
            LineItemConfig lineItemConfig = pickWeighted(lineItemsCopy);
            shuffledList.add(lineItemConfig);
            lineItemsCopy.remove(lineItemConfig);
        }
        synchronized (lock) {
            lineItems = shuffledList;
        }
    }

    /**
     * Returns one item with probability proportional to its ratio. A single element is returned
     * directly, and a zero total returns the first element, which keeps the remaining order.
     */
    private LineItemConfig pickWeighted(List<LineItemConfig> lineItemList) {
        if (lineItemList.size() == 1) {
            return lineItemList.get(0);
        }

        int totalWeight = 0;
        for (LineItemConfig lineItemConfig : lineItemList) {
            totalWeight += lineItemConfig.getRatio();
        }

        if (totalWeight == 0) {
            return lineItemList.get(0);
        } else {
            // nextInt(total) + 1 yields 1..total inclusive, matching the <= comparisons against
            // cumulative sums.
            int randomNumber = new Random().nextInt(totalWeight) + 1;
            // With ratios 2, 3, 5 the cumulative array is [2, 5, 10]. A draw of 4 falls in (2, 5]
            // and picks index 1, and a draw of 7 picks index 2.
            int[] weightsArray = new int[lineItemList.size()];
            for (int lineItemIndex = 0; lineItemIndex < weightsArray.length; lineItemIndex++) {
                weightsArray[lineItemIndex] = cumulativeWeight(lineItemIndex, lineItemList);
            }
            int selectedIndex = -1;
            for (int weightsIndex = 0; weightsIndex < weightsArray.length; weightsIndex++) {
                if (weightsIndex == 0) {
                    if (randomNumber <= weightsArray[weightsIndex]) {
                        selectedIndex = weightsIndex;
                        break;
                    }
                } else if (weightsIndex == weightsArray.length - 1) {
                    selectedIndex = weightsIndex;
                    break;
                } else {
                    int preWeight = weightsArray[weightsIndex - 1];
                    int weight = weightsArray[weightsIndex];
                    if (randomNumber > preWeight && randomNumber <= weight) {
                        selectedIndex = weightsIndex;
                        break;
                    }
                }
            }

            return lineItemList.get(selectedIndex);
        }
    }

    /**
     * Sums the ratios from index 0 through endIndex. pickWeighted calls it for every index, so the
     * work grows with the square of the list size.
     */
    private int cumulativeWeight(int endIndex, List<LineItemConfig> lineItems) {
        int sum = 0;
        for (int i = 0; i <= endIndex; i++) {
            sum += lineItems.get(i).getRatio();
        }
        return sum;
    }

    /**
     * Returns true if at least one bid was started. Without network it returns false at once, and
     * the caller then starts the waterfall directly.
     */
    protected boolean startHeaderBidding() {
        boolean hasNetworkHeaderBidding = false;
        if (!NetworkUtil.isConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(logTag, "HeaderBidding Network Error");
            return false;
        }

        for (LineItemConfig lineItem : lineItems) {
            if (lineItem.isHeaderBidding()) {
                LogUtil.d(logTag, "LineItem Is HeaderBidding: " + lineItem.getDescription());
                // 进行 HeaderBidding 请求之前，可以先回收资源，废弃过期 Adapter。
                recycleStaleAdapter(lineItem);
                // A failure to create the adapter goes through onHeaderBiddingFailed, which
                // resumes the paused handler if no bid is outstanding yet.
                if (headerBiddingItem(lineItem)) {
                    hasNetworkHeaderBidding = true;
                }
                // Updated after every bidding item, so it ends up equal to the number of bids
                // outstanding when the loop finishes.
                headerBiddingCount = headerBiddingIds.size();
            }
        }
        return hasNetworkHeaderBidding;
    }

    /**
     * Starts a bid on the item's adapter, creating the adapter if needed. An accepted bid is
     * tracked as a request once per run and added to the outstanding list. A refused bid is marked
     * failed so isAllFailed counts it. A creation failure is reported as a bid failure.
     */
    private boolean headerBiddingItem(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = getOrCreateAdapter(lineItem);
        T adapter = result.adapter;
        if (adapter != null) {
            if (adapter.innerHeaderBidding()) {
                LogUtil.d(logTag, "Start HeaderBidding LineItem: " + lineItem.getDescription());
                if (!requestedLineItems.contains(lineItem.getConfigId())) {
                    requestedLineItems.add(lineItem.getConfigId());
                    TorneRelAdsTracker.getInstance().trackAdRequest(
                            InnerTrackItem.create()
                                    .setLineItem(lineItem)
                                    .setLineItemRequestId(getLineItemRequestId(adapter))
                    .setAdUnitRequestId(getAdUnitRequestId(adapter)));
                }
                headerBiddingIds.add(lineItem.getConfigId());
                return true;
            } else {
                failedLineItems.add(lineItem.getConfigId());
                LogUtil.d(logTag, "Cannot HeaderBidding LineItem: " + lineItem.getDescription());
            }
        } else {
            AdError adError = result.error;
            onHeaderBiddingFailed(lineItem.getConfigId(), adError);
        }
        return false;
    }

    /**
     * An item counts as ready if either its cached adapter or its current adapter is ready.
     */
    boolean isLineItemReady(LineItemConfig lineItem) {
        AdBase cachedAdapter = cachedAdapters.get(lineItem.getConfigId());
        if (cachedAdapter != null) {
            if (cachedAdapter.innerIsReady()) {
                return true;
            }
        }
        T adapter = getAdapter(lineItem);
        return adapter != null && adapter.innerIsReady();
    }

    /**
     * WaterFall 核心代码。
     */
    protected void loadNextLineItems() {
        // One waterfall pass. It scans for ready items, decides success by priority, fails the
        // unit when all items failed or the device is offline with nothing loading, and starts
        // items into free slots. After that it checks again for failure or for nothing started.
        // All passes run on the main thread, from the handler or from onAdLoaded.
        int loadForCount = 0;
        String winnerLineItemId = null;
        int readyCount = 0;

        // 遍历所有 LineItem 寻找已经准备好的 Ad。
        for (LineItemConfig lineItem : lineItems) {
            // Ready items are also marked checked, so the load loop below never starts them again
            // in this run.
            if (isLineItemReady(lineItem)) {
                if (!checkedLineItems.contains(lineItem.getConfigId())) {
                    checkedLineItems.add(lineItem.getConfigId());
                }

                // 先找第一个 Ready 的 LineItem 作为返回值。
                if (winnerLineItemId == null) {
                    // The first ready item in the current order wins, so an item placed higher by
                    // sorting beats one that finished earlier.
                    winnerLineItemId = lineItem.getConfigId();
                }

                readyCount++;
                LogUtil.d(logTag, "Find Ready LineItem: " + lineItem.getDescription());
            }
        }

        // 如果找到了 Ready 的 Ad，通知加载成功。对于按时长优先的 AdUnit，会直接返回第一个
        // 已经准备好的 Ad。而按 ECPM 优先的 AdUnit 则需要检测是否有更高 eCPM 的 Ad 正在加载。
        if (readyCount > 0) {
            // Under time priority the first ready item is reported at once. Under eCPM priority
            // the pass waits while any adapter with a strictly higher eCPM is still loading. For
            // example, a ready winner at 2.0 with a 3.5 item still loading keeps the run going
            // until that load finishes or times out.
            if (priority == LoadMode.Priority.TIME) {
                notifyLoadSuccess(winnerLineItemId);
                return;
            } else if (priority == LoadMode.Priority.ECPM) {
                if (!hasHigherEcpm(winnerLineItemId)) {
                    notifyLoadSuccess(winnerLineItemId);
                    return;
                }
            }
        }

        if (isAllFailed()) {
            LogUtil.d(logTag, "All Failed");
            notifyAdUnitFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        if (!NetworkUtil.isConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(logTag, "Network Is Not Connected");
            // When offline with loads still pending, the pass continues so those loads can still
            // finish.
            if (countLoadingAdapters() == 0) {
                LogUtil.d(logTag, "Load Failed");
                notifyAdUnitFailed(AdError.NETWORK_ERROR().innerMessage("Network Error"));
                return;
            }
        }

        // Can be zero or negative when the slots are full. The loop then breaks on its first
        // iteration. With parallelCount 3 and 2 adapters loading, one item is started.
        int availableCount = parallelCount - countLoadingAdapters();
        for (LineItemConfig lineItem : lineItems) {
            if (loadForCount < availableCount) {
                if (checkedLineItems.contains(lineItem.getConfigId())) {
                    LogUtil.d(logTag, "checkedLineItemList contains LineItem");
                    continue;
                }

                // Skips a bidding item whose adapter exists but whose bid is not ready. Such an
                // item is not marked checked, so a later pass can start it once the bid is ready.
                // A bidding item without an adapter is loaded like a normal item.
                if (!(lineItem.isHeaderBidding() && getAdapter(lineItem) != null
                        && !getAdapter(lineItem).innerIsHeaderBiddingReady())) {
                    // Marked before the load attempt, so an item that fails to start is not
                    // retried in this run.
                    checkedLineItems.add(lineItem.getConfigId());

                    // 准备请求 LineItem 之前，可以先回收资源，废弃过期 Adapter。
                    recycleStaleAdapter(lineItem);

                    // 成功发起加载时计数。
                    if (loadLineItem(lineItem)) {
                        // Only started loads use up a slot. An item that fails to start lets the
                        // loop go on to the next one.
                        loadForCount++;
                    } else {
                        LogUtil.d(logTag, "loadLineItem fail");
                    }
                } else {
                    LogUtil.d(logTag, "This LineItem is HeaderBidding but not ready.");
                }
            } else {
                break;
            }
        }

        // Repeated because the load loop can mark items failed, either directly or through
        // onAdFailedToLoad.
        if (isAllFailed()) {
            LogUtil.d(logTag, "All Failed");
            notifyAdUnitFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // Every item is checked or ready, and nothing was ever started in this run.
        if (checkedLineItems.size() == lineItems.size() && !loadStarted) {
            notifyAdUnitFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
        }
    }

    /**
     * Runs before an item is bid on or loaded. It first drops a cached adapter that is both
     * disabled and not ready. Unless loading is disabled for the unit, it then retires the current
     * adapter if it is not ready and could start a fresh bid or load, so getOrCreateAdapter builds
     * a new one.
     */
    void recycleStaleAdapter(LineItemConfig lineItem) {
        // recycle cached ads only if they're still not ready for show AND their status
        // is no longer enabled.
        T adapter = cachedAdapters.get(lineItem.getConfigId());
        // A cached adapter that is still ready is kept even when disabled, because it can still be
        // shown.
        if (adapter != null && !adapter.getStatus().isEnabled() && !adapter.innerIsReady()) {
            cachedAdapters.remove(lineItem.getConfigId());
        }
        // With loading disabled, the current adapter stays in place, ready or not.
        if (adUnit.isLoadDisabled()) return;

        adapter = getAdapter(lineItem);
        // recycle an old ad if it is still not ready for show AND fresh
        // adapters can be loaded.
        if (adapter != null && !adapter.innerIsReady()) {
            if (lineItem.isHeaderBidding()) {
                if (adapter.innerCanHeaderBidding()) {
                    retireAdapter(adapter, lineItem);
                    LogUtil.d(logTag, "Header Bidding Can Load, Remove Old Adapter");
                }
            } else {
                if (adapter.innerCanLoad()) {
                    retireAdapter(adapter, lineItem);
                    LogUtil.d(logTag, "Not Header Bidding And Can Load, Remove Old Adapter");
                }
            }
        }
    }

    /**
     * Removing the adapter from loadedAdapters is what makes the next getOrCreateAdapter call
     * create a new one. An enabled adapter replaces any earlier cached adapter for the same id.
     */
    private void retireAdapter(T adapter, LineItemConfig lineItem) {
        loadedAdapters.remove(lineItem.getConfigId());

        // if the current ad has not expired, keep it in memory just in case it loads later.
        if (adapter.getStatus().isEnabled()) {
            LogUtil.d(logTag, "Cache TimeOutAfterMaxLoadTime LineItem, It May Loaded In Future: "
                    + lineItem.getDescription());
            cachedAdapters.put(lineItem.getConfigId(), adapter);
        }

        if (adapter instanceof BannerAd) {
            // Saved so the replacement banner adapter keeps the same refresh interval.
            refreshIntervals.put(lineItem.getConfigId(), ((BannerAd) adapter).getRefreshInterval());
        }
    }

    /**
     * In shuffle mode a bidding item has no separate bidding phase, so its bid is started here as
     * part of the waterfall and counts as started. A creation failure is reported once and returns
     * false; reportFailed then queues another pass.
     */
    private boolean loadLineItem(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = getOrCreateAdapter(lineItem);
        T adapter = result.adapter;
        if (adapter != null) {
            LoadMode.Mode mode = adUnit.getLoadMode().getMode();
            if (mode == LoadMode.Mode.SHUFFLE && lineItem.isHeaderBidding()) {
                boolean headerBidding = headerBiddingItem(lineItem);
                if (headerBidding) {
                    // The timeout covers both the bid and the later load.
                    loadStarted = true; // the adapter loads once its bid succeeds
                    scheduleTimeout(lineItem, true);
                }
                return headerBidding;
            }
            return loadAdapter(adapter, lineItem);
        } else {
            if (!failedLineItems.contains(lineItem.getConfigId())) {
                AdError adError = result.error;
                onAdFailedToLoad(lineItem.getConfigId(), adError);
            }
            return false;
        }
    }

    /**
     * Returns true only when the adapter accepts the load. A refusal from a bidding item whose bid
     * is still outstanding is not marked failed, so the bid can still complete. Any other refusal
     * is marked failed.
     */
    private boolean loadAdapter(T adapter, LineItemConfig lineItem) {
        if (adapter.innerLoadAd()) {
            loadStarted = true;
            // The timeout message is dropped by pause, so timeouts only fire while the run is
            // active.
            scheduleTimeout(lineItem, false);
            LogUtil.d(logTag, "Start Load LineItem: " + lineItem.getDescription());
            if (!requestedLineItems.contains(lineItem.getConfigId())) {
                requestedLineItems.add(lineItem.getConfigId());
                TorneRelAdsTracker.getInstance().trackAdRequest(
                        InnerTrackItem.create()
                                .setLineItem(lineItem)
                                .setLineItemRequestId(getLineItemRequestId(adapter))
                                .setAdUnitRequestId(getAdUnitRequestId(adapter)));
            }
            return true;
        }

        if (lineItem.isHeaderBidding() && headerBiddingIds.contains(lineItem.getConfigId())) {
            return false;
        }
        failedLineItems.add(lineItem.getConfigId());
        LogUtil.d(logTag, "Cannot Load LineItem: " + lineItem.getDescription());

        return false;
    }

    /**
     * Posts a timeout message carrying the line item. For a bid-driven load of a bidding item, the
     * delay adds the bidding timeout to the request timeout: 5000 ms request and 3000 ms bidding
     * give 8000 ms.
     */
    private void scheduleTimeout(LineItemConfig lineItem, boolean isHeaderBidding) {
        Message timeOutMsg = new Message();
        timeOutMsg.what = MediatorHandler.MSG_TIMEOUT;
        timeOutMsg.obj = lineItem;
        if (isHeaderBidding) {
            long timeout = lineItem.isHeaderBidding() ? lineItem.getRequestTimeOut() + lineItem.getHeaderBiddingTimeOut() : lineItem.getRequestTimeOut();
            handler.sendMessageDelayed(timeOutMsg, timeout);
        } else {
            handler.sendMessageDelayed(timeOutMsg, lineItem.getRequestTimeOut());
        }
    }

    /**
     * True only if every item is failed or timed out. An empty line item list also gives true. An
     * outstanding bid only adds a log line; the item still counts as not failed.
     */
    boolean isAllFailed() {
        for (LineItemConfig lineItem : lineItems) {
            String lineItemId = lineItem.getConfigId();
            if (!failedLineItems.contains(lineItemId) && !timedOutLineItems.contains(lineItemId)) {
                if (headerBiddingIds.contains(lineItemId)) {
                    LogUtil.d(logTag, "isAllFailed : this medId is bidding.");
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the winner's eCPM, or 0 if the winner is not found, with each current adapter that
     * is loading and not timed out. Cached adapters are not considered.
     */
    private boolean hasHigherEcpm(String configId) {
        float ecpm = 0;
        LineItemConfig winnerLineItem = findLineItem(configId);
        if (winnerLineItem != null) {
            ecpm = winnerLineItem.getEcpm();
        }

        for (LineItemConfig lineItem : lineItems) {
            AdBase loadedAdapter = loadedAdapters.get(lineItem.getConfigId());
            if (loadedAdapter != null) {
                AdapterStatus status = loadedAdapter.getStatus();
                if (status.isLoading() && !status.isLoadTimedOut() && lineItem.getEcpm() > ecpm) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Prefers the line item object held by the item's current adapter, and falls back to the
     * unit's own configuration.
     */
    protected LineItemConfig findLineItem(String configId) {
        // Retrieve lineItem from the loadedAdapters
        if (loadedAdapters.containsKey(configId)) {
            AdBase adapter = loadedAdapters.get(configId);
            if (adapter != null) {
                return (LineItemConfig) adapter.getLineItem();
            }
        }

        // Retrieve lineItem from the adUnit
        return adUnit.getLineItem(configId);
    }

    /**
     * Counts adapters that are loading and not timed out. Copying the values through the
     * synchronized view takes the map's lock once, so the loop then runs on a snapshot.
     */
    int countLoadingAdapters() {
        int count = 0;
        Collection<T> values = loadedAdapters.values();
        ArrayList<T> adapters = new ArrayList<T>(values);
        for (int i = 0, size = adapters.size(); i < size; i++) {
            AdapterStatus status = adapters.get(i).getStatus();
            if (status.isLoading() && !status.isLoadTimedOut()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a result that is never null. An existing adapter is reused. A new adapter is
     * registered with this mediator for ad or feed events and for bid events, gets any saved
     * banner refresh interval, and is stored. On failure the result holds the error and nothing is
     * stored.
     */
    @NonNull
    AdapterFactory.AdapterResult<T> getOrCreateAdapter(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = new AdapterFactory.AdapterResult<>();
        T adapter = getAdapter(lineItem);
        if (adapter == null) {
            result = adapterFactory.create(lineItem);
            adapter = result.adapter;
            if (adapter != null) {
                if (adapter instanceof BaseFeedAd) ((BaseFeedAd) adapter).setFeedAdListener(this);
                else adapter.setAdListener(this);

                if (adapter instanceof BannerAd && refreshIntervals.containsKey(lineItem.getConfigId())) {
                    int refreshInterval = refreshIntervals.get(lineItem.getConfigId()).intValue();
                    ((BannerAd) adapter).setRefreshInterval(refreshInterval);
                }

                adapter.setHeaderBiddingListener(this);

                loadedAdapters.put(lineItem.getConfigId(), adapter);
            } else {
                LogUtil.e(logTag, result.error.toString());
            }
        } else {
            result.adapter = adapter;
        }
        return result;
    }

    /**
     * Looks only at loadedAdapters, so retired adapters in the cache are never returned here.
     */
    @Override
    public T getAdapter(LineItemConfig lineItemConfig) {
        if (loadedAdapters.containsKey(lineItemConfig.getConfigId())) {
            return loadedAdapters.get(lineItemConfig.getConfigId());
        }
        return null;
    }

    /**
     * True when any item, cached or current, has a ready adapter.
     */
    public boolean hasReadyAd() {
        return getReadyAd() != null;
    }

    /**
     * Walks the current order and, for each item, checks the cached adapter before the current
     * one. The first ready adapter found belongs to the highest-placed ready item.
     */
    @Override
    public T getReadyAd() {
        synchronized (lock) {
            for (LineItemConfig lineItem : lineItems) {
                T cached = cachedAdapters.get(lineItem.getConfigId());
                if (cached != null && cached.innerIsReady()) {
                    return cached;
                }

                T loaded = loadedAdapters.get(lineItem.getConfigId());
                if (loaded != null && loaded.innerIsReady()) {
                    return loaded;
                }
            }

            return null;
        }
    }

    /**
     * All ready adapters in list order. An id can contribute both its cached and its current
     * adapter.
     */
    @Override
    public List<T> getReadyAds() {
        return filterAds(new ReadyPredicate<T>() {
            @Override
            public boolean test(T ad) {
                return ad != null && ad.innerIsReady();
            }
        });
    }

    /**
     * Every adapter held in either map, in list order, whether or not it is ready.
     */
    @Override
    public List<T> getAllAds() {
        return filterAds(new ReadyPredicate<T>() {
            @Override
            public boolean test(T ad) {
                return ad != null;
            }
        });
    }

    /**
     * Walks lineItems under lock and tests the cached, then the current adapter for each item. The
     * predicate receives null for missing entries and must handle it.
     */
    private List<T> filterAds(@NonNull ReadyPredicate<T> predicate) {
        List<T> filteredAds = new ArrayList<>();
        synchronized (lock) {
            for (LineItemConfig lineItem : lineItems) {
                T cached = cachedAdapters.get(lineItem.getConfigId());
                if (predicate.test(cached)) {
                    filteredAds.add(cached);
                }

                T loaded = loadedAdapters.get(lineItem.getConfigId());
                if (predicate.test(loaded)) {
                    filteredAds.add(loaded);
                }
            }
            return filteredAds;
        }
    }

    /**
     * Listeners are cleared first so nothing is forwarded during teardown. pause drops pending
     * dispatch and timeout messages, and then both adapter maps are detached and destroyed.
     */
    @Override
    public void destroy() {
        LogUtil.d(logTag, "destroy");
        unitListener = null;
        adListener = null;

        handler.pause();

        for (T adapter : loadedAdapters.values()) {
            destroyAdapter(adapter);
        }
        for (T adapter : cachedAdapters.values()) {
            destroyAdapter(adapter);
        }
    }

    /**
     * Detaches this mediator through the setter that matches the adapter kind before destroying
     * it.
     */
    private void destroyAdapter(T adapter) {
        if (adapter instanceof BaseFeedAd) ((BaseFeedAd) adapter).setFeedAdListener(null);
        else adapter.setAdListener(null);
        adapter.innerDestroy();
    }

    /**
     * The bidding timeout and handler are stopped on every call, even after the run was already
     * reported. Bid outcomes are sent before the listener callback, and unitListener takes
     * precedence over adListener. The elapsed time since startLoading is tracked along with the
     * winner's secondary line item when its adapter is found.
     */
    void notifyLoadSuccess(String configId) {
        handler.removeCallbacks(headerBiddingTimeout);
        handler.pause();

        if (!notified) {
            notified = true;

            LineItemConfig lineItem = findLineItem(configId);
            notifyHeaderBiddingResult(lineItem);

            if (unitListener != null) {
                unitListener.onAdLoaded(configId);
            } else if (adListener != null) {
                adListener.onAdLoaded(configId);
            }

            running = false;

            // 统计加载耗时
            long endTime = System.currentTimeMillis();
            long loadTime = endTime - startTime;
            LogUtil.d(logTag, "AdUnit Load Success SpentTime is " + (float)loadTime / 1000 + "s");
            AdBase<?, ?> adapter = null;
            if (lineItem != null) {
                adapter = getAdapter(lineItem);
                LogUtil.d(logTag, "***** Notify AdUnit Load Success ***** LineItem: " + lineItem.getDescription());
            }
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(
                    new InnerTrackAdUnitItem().setAdUnit(this.adUnit)
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter == null ? null : adapter.getSecondaryLineItem())
                            .setLoadSpentTime(loadTime));
        }
    }

    /**
     * Sends each bidding item with an adapter a win or loss notice. Items at or above the winner's
     * position win if their bid or ad is ready, or if they are loading and no win has been sent
     * yet; all others lose, with the winner's eCPM as the winning price.
     */
    void notifyHeaderBiddingResult(LineItemConfig lineItem) {
        LogUtil.d(logTag, "notifyHeaderBiddingWinOrLoss Start");
        if (lineItem == null) return;
        try {
            int count = 0;
            double winnerEcpm = lineItem.getEcpm();
            // Uses equals(). If the winner is not in the list, index is -1, so every bidding item
            // gets a loss notice.
            int index = lineItems.indexOf(lineItem);
            if (!lineItem.isHeaderBidding()) {
                for (LineItemConfig item : lineItems) {
                    if (item.isHeaderBidding()) {
                        // This lookup can create an adapter for a bidding item that had none, and
                        // the new adapter then receives a notice.
                        AdapterFactory.AdapterResult<T> result = getOrCreateAdapter(item);
                        AdBase adapter = result.adapter;
                        if (adapter != null) {
                            if (lineItems.indexOf(item) <= index) {
                                // && binds tighter than ||, so the count == 0 limit applies only
                                // to items that are merely loading. Ready items still win after
                                // count becomes 1.
                                if (adapter.innerIsHeaderBiddingReady() ||
                                        adapter.innerIsReady() ||
                                        adapter.getStatus().isLoading() && count == 0) {
                                    LogUtil.d(logTag, "notifyHeaderBiddingWin: " + item.toDebugString());
                                    adapter.innerNotifyHeaderBiddingWin(
                                            BidWinNotice.Builder(BidWinNotice.WinType.BID)
                                                    .setBeatPrice(winnerEcpm)
                                                    .build());
                                    count = 1;
                                    continue;
                                }
                            }
                            LogUtil.d(logTag, "notifyHeaderBiddingLoss: " + item.toDebugString());
                            adapter.innerNotifyHeaderBiddingLoss(
                                    BidLossNotice.Builder(BidLossNotice.LossType.BID)
                                            .setWinnerPrice(lineItem.getEcpm())
                                            .build());
                        }
                    }
                }
            } else {
                // When a bidding item wins, the beat price is the eCPM of the item just below it.
                // With order [bid 5.0, fixed 3.0] the price is 3.0, and it is 0 when the winner is
                // last.
                winnerEcpm = 0;
                if (index + 1 < lineItems.size()) {
                    LineItemConfig item = lineItems.get(index + 1);
                    if (item != null) {
                        winnerEcpm = item.getEcpm();
                    }
                }

                for (LineItemConfig item : lineItems) {
                    if (item.isHeaderBidding()) {
                        AdapterFactory.AdapterResult<T> result = getOrCreateAdapter(item);
                        AdBase adapter = result.adapter;
                        if (adapter != null) {
                            if (lineItems.indexOf(item) <= index) {
                                if (adapter.innerIsHeaderBiddingReady() ||
                                        adapter.innerIsReady() ||
                                        adapter.getStatus().isLoading() && count == 0) {
                                    LogUtil.d(logTag, "notifyHeaderBiddingWin: " + item.toDebugString());
                                    adapter.innerNotifyHeaderBiddingWin(
                                            BidWinNotice.Builder(BidWinNotice.WinType.BID)
                                                    .setBeatPrice(winnerEcpm)
                                                    .build());
                                    count = 1;
                                    continue;
                                }
                            }
                            LogUtil.d(logTag, "notifyHeaderBiddingLoss: " + item.toDebugString());
                            adapter.innerNotifyHeaderBiddingLoss(
                                    BidLossNotice.Builder(BidLossNotice.LossType.BID)
                                            .setWinnerPrice(lineItem.getEcpm())
                                            .build());
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            // Exceptions and errors are caught so a failing notice cannot stop the success report
            // that follows.
            e.printStackTrace();
        }
        LogUtil.d(logTag, "notifyHeaderBiddingWinOrLoss End");
    }

    /**
     * Same stop-and-guard sequence as notifyLoadSuccess. The error is marked as unit-level and
     * carries every item error collected while running, plus the elapsed time. Listeners receive
     * an empty config id.
     */
    void notifyAdUnitFailed(AdError lineItemError) {
        handler.removeCallbacks(headerBiddingTimeout);
        handler.pause();
        if (!notified) {
            notified = true;

            lineItemError.setIsAdUnitLevelError(true, adUnit)
                    .setLineItemErrorList(lineItemErrors);

            long endTime = System.currentTimeMillis();
            lineItemError.setAdUnitFailedSpentTime(endTime - startTime);

            if (unitListener != null) {
                unitListener.onAdFailedToLoad("", lineItemError);
            } else if (adListener != null) {
                adListener.onAdFailedToLoad("", lineItemError);
            }

            running = false;

            TorneRelAdsTracker.getInstance().trackAdUnitFailedToLoad(adUnit, lineItemError);
        }
    }

    // 单个 LineItem 粒度的请求 ID。
    private String lineItemRequestIdOf(LineItemConfig lineItemConfig) {
        // Empty string when the item has no current adapter.
        return getLineItemRequestId(loadedAdapters.get(lineItemConfig.getConfigId()));//loadedAdapters存储的是某条线索的adapter
    }

    /**
     * Empty string for a null adapter, so tracking items never carry null request ids.
     */
    String getLineItemRequestId(T adapter) {
        return adapter != null ? adapter.getLineItemRequestId() : "";
    }

    // 单个 AdUnit 粒度的请求 ID。
    private String adUnitRequestIdOf(LineItemConfig lineItemConfig) {
        // Empty string when the item has no current adapter.
        return getAdUnitRequestId(loadedAdapters.get(lineItemConfig.getConfigId()));
    }

    /**
     * Empty string for a null adapter, as with the line item request id.
     */
    String getAdUnitRequestId(T adapter) {
        return adapter != null ? adapter.getAdUnitRequestId() : "";
    }

    /**
     * Picks the adapter, cached or current, whose load ended most recently.
     */
    private T pickByLoadTime(String configId) {
        return pickNewer(configId, new TimeExtractor<T>() {
            @Override
            public long getTimestamp(T ad) {
                return ad.getStatus().getEndTime();
            }
        });
    }

    /**
     * Picks the adapter, cached or current, whose show ended most recently.
     */
    private T pickByShowTime(String configId) {
        return pickNewer(configId, new TimeExtractor<T>() {
            @Override
            public long getTimestamp(T ad) {
                return ad.getStatus().getShowEnd();
            }
        });
    }

    /**
     * Picks by the end time the status recorded for this feed's origin data. A null feed passes
     * null to the status.
     */
    private T pickByFeedTime(String configId, Feed feed) {
        return pickNewer(configId, new TimeExtractor<T>() {
            @Override
            public long getTimestamp(T ad) {
                AdapterStatus status = ad.getStatus();
                return status.getRecordedEnd(feed == null ? null : feed.getOriginData());
            }
        });
    }

    /**
     * A missing adapter is treated as elapsed = now, as if its timestamp were 0, so the present
     * one wins. Ties go to loaded. A cached adapter that ended 2000 ms ago loses to a current one
     * that ended 500 ms ago. With both missing, null is returned.
     */
    private T pickNewer(String configId, TimeExtractor<T> extractor) {
        long now = System.currentTimeMillis();
        T cached = cachedAdapters.get(configId);
        long cachedElapsed = cached != null ? now - extractor.getTimestamp(cached) : now;
        T loaded = loadedAdapters.get(configId);
        long loadedElapsed = loaded != null ? now - extractor.getTimestamp(loaded) : now;
        return cachedElapsed < loadedElapsed ? cached : loaded;
    }

    /**
     * Late loads still clear the timed-out mark and are tracked. Non-bidding items go to
     * trackAdLoaded, and bidding items go only to the tracker's callback listener. The list is
     * re-sorted when the item's eCPM changed outside shuffle mode. Once the run has ended it stops
     * there; otherwise a new pass runs inline on the main thread or is queued from other threads.
     */
    @Override
    public void onAdLoaded(String configId) {
        timedOutLineItems.remove(configId);

        T ad = pickByLoadTime(configId);
        long loadTime = ad != null ? ad.getStatus().getLoadDuration() : 0;

        // 非 Shuffle 模式下，LineItem eCPM 更新后需要重新排序 LineItemList。
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            if (lineItem.isEcpmUpdated() && adUnit.getLoadMode().getMode() != LoadMode.Mode.SHUFFLE) {
                LogUtil.d(logTag, "LineItem has updated eCPM: " + lineItem.getUpdatedEcpm());
                synchronized (lock) {
                    Collections.shuffle(lineItems);
                    Collections.sort(lineItems);
                }
                logLineItems();
            }

            if (!notified) {
                LogUtil.d(logTag, "LineItem Load Success: " + lineItem.getDescription());
            }
            InnerTrackItem trackItem = InnerTrackItem.create()
                    .setLineItem(lineItem)
                    .setSecondaryLineItem(ad == null ? null : ad.getSecondaryLineItem())
                    .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                    .setAdUnitRequestId(adUnitRequestIdOf(lineItem))
                    .setDuration(loadTime)
                    .setAdContentInfo(ad == null ? new AdContentInfo() : ((AbstractAd) ad).getAdContentInfo());
            if (!lineItem.isHeaderBidding()) {
                TorneRelAdsTracker.getInstance().trackAdLoaded(trackItem);
            } else {
                TorneRelAdsTracker.getInstance().callbackListener(trackItem);
            }
        }

        if (!notified) {
            LogUtil.d(logTag, "Load Success SpentTime is " + (float)loadTime / 1000 + "s");
        }

        if (!running) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadNextLineItems();
        } else {
            // Queued dispatches do nothing while the handler is paused, for example during the
            // bidding phase.
            handler.scheduleDispatch();
        }
    }

    /**
     * Forwards a non-feed show with the adapter's scene id and no feed.
     */
    @Override
    public void onAdShown(String configId) {
        T ad = pickByShowTime(configId);
        long showTime = ad != null ? ad.getStatus().getShowDuration() : 0;
        LogUtil.d(logTag, "Show SpentTime is " + (float)showTime / 1000 + "s");
        reportShown(configId,
                ad == null ? null : ad.getSceneId(),
                null,
                showTime,
                ad == null ? null : ad.getSecondaryLineItem(),
                ad == null ? null : ((AbstractAd) ad).getAdContentInfo());
    }

    @Override
    public void onFeedAdShown(String configId, @Nullable Feed feed) {
        T ad = pickByFeedTime(configId, feed);
        AdapterStatus status = ad == null ? null : ad.getStatus();
        long showTime = status == null ? 0 : status.getDuration(feed == null ? null : feed.getOriginData());
        LogUtil.d(logTag, "Show SpentTime is " + (float)showTime / 1000 + "s");
        reportShown(configId,
                feed == null ? null : feed.getSceneId(),
                feed,
                showTime,
                ad == null ? null : ad.getSecondaryLineItem(),
                ad == null ? null : ((AbstractAd) ad).getAdContentInfo(feed)
        );
    }

    /**
     * Tracks the show and records it for the line item, then forwards it. When only adListener is
     * set, it receives onFeedAdShown even for non-feed shows, with feed null.
     */
    void reportShown(String configId, String sceneId, Feed feed, long showTime,
                     SecondaryLineItem secondaryLineItem, AdContentInfo adContentInfo) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdShown, LineItem: " + lineItem.getDescription());

            // For line items of this one network, a feed show without a secondary line item is
            // tracked as a separate show error before the normal show event.
            if (lineItem.getNetwork() == Network.MOBRAIN && secondaryLineItem == null && feed != null) {
                LogUtil.d(logTag, "GroMore Ad Show Error, can't fetch secondaryLineItem");
                TorneRelAdsTracker.getInstance().trackGroMoreAdShownError(
                        InnerTrackItem.create()
                                .setLineItem(lineItem)
                                .setSecondaryLineItem(null)
                                .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                                .setSceneId(sceneId)
                                .setDuration(showTime)
                                .setFeedIndex(feed.getFeedIndex())
                                .setAdContentInfo(adContentInfo)
                        , feed);
            }

            TorneRelAdsTracker.getInstance().trackAdShown(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(secondaryLineItem)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(sceneId)
                            .setDuration(showTime)
                            .setFeedIndex(feed == null ? -1 : feed.getFeedIndex())
                            .setAdContentInfo(adContentInfo));
            AdShowRecorder.getInstance().record(lineItem);
        }
        if (unitListener != null) {
            unitListener.onAdShown(configId);
        } else if (adListener != null) {
            adListener.onFeedAdShown(configId, feed);
        }
    }

    @Override
    public void onAdClicked(String configId) {
        reportClicked(configId, null);
    }

    @Override
    public void onFeedAdClicked(String configId, @Nullable Feed feed) {
        reportClicked(configId, feed);
    }

    /**
     * Shared by both click paths; adListener gets the feed-style callback with a null feed for
     * plain clicks.
     */
    private void reportClicked(String configId, Feed feed) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdClicked, LineItem: " + lineItem.getDescription());
        }
        if (unitListener != null) {
            unitListener.onAdClicked(configId);
        } else if (adListener != null) {
            adListener.onFeedAdClicked(configId, feed);
        }
    }

    /**
     * The close delay and scene id come from the current adapter only. The skip is forwarded only
     * when unitListener implements AdSkipListener; adListener is not told.
     */
    @Override
    public void onAdSkipped(String configId) {
        AdBase adapter = loadedAdapters.get(configId);
        long closeDelayTime = 0L;
        String sceneId = null;
        if (adapter != null) {
            AdapterStatus status = adapter.getStatus();
            closeDelayTime = status.getCloseDelay();
            LogUtil.d(logTag, "Skipped SpentTime is " + (float) closeDelayTime / 1000 + "s");
            sceneId = adapter.getSceneId();
        }

        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdSkipped, LineItem: " + lineItem.getDescription());

            TorneRelAdsTracker.getInstance().trackAdSkipped(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter != null ? adapter.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(sceneId)
                            .setDuration(closeDelayTime)
            );
        }
        if (unitListener instanceof AdSkipListener) {
            ((AdSkipListener) unitListener).onAdSkipped(configId);
        }
    }

    /**
     * Passes the show end timestamp, or 0 when there is no adapter, which leaves the tracked
     * duration at 0.
     */
    @Override
    public void onAdClosed(String configId) {
        T ad = pickByShowTime(configId);
        reportClosed(configId, ad, null, ad != null ? ad.getStatus().getShowEnd() : 0);
    }

    @Override
    public void onFeedAdClosed(String configId, @Nullable Feed feed) {
        // The end timestamp comes from the status record for this feed's origin data.
        T ad = pickByShowTime(configId);
        AdapterStatus status = ad == null ? null : ad.getStatus();
        reportClosed(configId, ad, feed, status == null ? 0 : status.getRecordedEnd(feed == null ? null : feed.getOriginData()));
    }

    /**
     * showTime is a timestamp, and duration is now minus that value. A show that ended 10 s before
     * the close gives 10000 ms. For feeds, the feed's origin data is set on the content info.
     */
    private void reportClosed(String configId, T ad, Feed feed, long showTime) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdClosed, LineItem: " + lineItem.getDescription());
            int duration = 0;
            if (showTime > 0) {
                duration = (int) (System.currentTimeMillis() - showTime);
                LogUtil.d(logTag, "close duration: " + duration + "ms");
            }
            AdContentInfo adContentInfo = ad != null ? ((AbstractAd) ad).getAdContentInfo() : new AdContentInfo();
            if (feed != null) {
                adContentInfo.setNetworkAd(feed.getOriginData());
            }
            TorneRelAdsTracker.getInstance().trackAdClosed(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(ad != null ? ad.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setAdContentInfo(adContentInfo)
                            .setSceneId(ad != null ? ad.getSceneId() : null)
                            .setDuration(duration)
            );
        }
        if (unitListener != null) {
            unitListener.onAdClosed(configId);
        } else if (adListener != null) {
            adListener.onFeedAdClosed(configId, feed);
        }
    }

    @Override
    public void onAdFailedToLoad(String configId, AdError error) {
        reportFailed(configId, error, false);
    }

    /**
     * The tracker event and the failed mark happen even after the run has ended. Errors are
     * collected, and further passes triggered, only while running.
     */
    private void reportFailed(String configId, AdError error, boolean isHeaderBidding) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            error.setLineItem(lineItem);
            if (!notified) {
                LogUtil.e(logTag, "LineItem FailedToLoad, Error is:\n" + error);
            }

            TorneRelAdsTracker.getInstance().trackAdFailedToLoad(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setAdError(error)
            );
        }

        failedLineItems.add(configId);
        if (!running) return;

        lineItemErrors.add(error);

        // A bid failure resumes the waterfall only when no bid is outstanding and the handler is
        // still paused. Other failures queue a pass, which is ignored while paused.
        if (isHeaderBidding) {
            LogUtil.d(logTag, "isHeaderBidding LineItem Failed");
            if (headerBiddingIds.isEmpty()) {
                LogUtil.d(logTag, "mHeaderBiddingMedList Is Empty");
                if (handler.paused) {
                    LogUtil.d(logTag, "All HeaderBidding Finish, Start Normal Waterfall");
                    handler.resume();
                }
            }
        } else {
            handler.scheduleDispatch();
        }
    }

    /**
     * Tracks with the current adapter's secondary line item and scene id. The unit listener gets
     * the event through VideoPlayListener if it implements it, otherwise through RewardListener.
     */
    @Override
    public void onVideoStarted(String configId) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onVideoStarted, LineItem: " + lineItem.getDescription());
            AdBase<?, ?> adapter = getAdapter(lineItem);
            TorneRelAdsTracker.getInstance().trackVideoStarted(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter != null ? adapter.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(adapter != null ? adapter.getSceneId() : null));
        }

        if (unitListener instanceof VideoPlayListener) {
            ((VideoPlayListener) unitListener).onVideoStarted(configId);
        } else if (unitListener instanceof RewardListener) {
            ((RewardListener) unitListener).onVideoStarted(configId);
        }
    }

    /**
     * Same tracking and forwarding order as onVideoStarted, for completion.
     */
    @Override
    public void onVideoCompleted(String configId) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onVideoCompleted, LineItem: " + lineItem.getDescription());
            AdBase<?, ?> adapter = getAdapter(lineItem);
            TorneRelAdsTracker.getInstance().trackVideoCompleted(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter != null ? adapter.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(adapter != null ? adapter.getSceneId() : null));
        }

        if (unitListener instanceof VideoPlayListener) {
            ((VideoPlayListener) unitListener).onVideoCompleted(configId);
        } else if (unitListener instanceof RewardListener) {
            ((RewardListener) unitListener).onVideoCompleted(configId);
        }
    }

    /**
     * Forwarded only to a unit listener that implements RewardListener; adListener is not told.
     */
    @Override
    public void onRewarded(String configId, RewardedVideoAd.RewardItem rewardItem) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onRewarded, LineItem: " + lineItem.getDescription());
            AdBase<?, ?> adapter = getAdapter(lineItem);
            TorneRelAdsTracker.getInstance().trackRewarded(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter != null ? adapter.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(adapter != null ? adapter.getSceneId() : null));
        }

        if (unitListener instanceof RewardListener) {
            ((RewardListener) unitListener).onRewarded(configId, rewardItem);
        }
    }

    /**
     * Same tracking as onRewarded; forwarded only to a unit listener that implements
     * RewardListener.
     */
    @Override
    public void onRewardFailed(String configId) {
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            LogUtil.d(logTag, "onRewardFailed, LineItem: " + lineItem.getDescription());
            AdBase<?, ?> adapter = getAdapter(lineItem);
            TorneRelAdsTracker.getInstance().trackRewardFailed(
                    InnerTrackItem.create()
                            .setLineItem(lineItem)
                            .setSecondaryLineItem(adapter != null ? adapter.getSecondaryLineItem() : null)
                            .setLineItemRequestId(lineItemRequestIdOf(lineItem))
                            .setSceneId(adapter != null ? adapter.getSceneId() : null));
        }

        if (unitListener instanceof RewardListener) {
            ((RewardListener) unitListener).onRewardFailed(configId);
        }
    }

    /**
     * Stores the bid price as the item's eCPM. Outside shuffle mode it re-sorts with the new value
     * in place and removes the outstanding id, and the last answer starts the waterfall: resume if
     * bidding held it paused, otherwise queue a pass. In shuffle mode the order and the
     * outstanding list are left unchanged.
     */
    @Override
    public void onHeaderBiddingSuccess(String configId, HeaderBiddingResponse response) {
        float eCPM = (float) response.getECPM();
        LineItemConfig lineItem = findLineItem(configId);
        if (lineItem != null) {
            lineItem.setEcpm(eCPM);
            LogUtil.d(logTag, "HeaderBiddingSuccess, eCPM: " + eCPM + ", LineItem: " + lineItem.toDebugString());
        }
        // 统计加载耗时
        AdBase adapter = loadedAdapters.get(configId);
        if (adapter != null) {
            AdapterStatus status = adapter.getStatus();
            long loadTime = status.getLoadTime();
            LogUtil.d(logTag, "HeaderBidding Success SpentTime is " + (float) loadTime / 1000 + "s");
        }

        if (adUnit.getLoadMode().getMode() != LoadMode.Mode.SHUFFLE) {
            // 如果是按 ECPM 或者时间优先的广告位，则需要按 ECPM 排序。
            LogUtil.d(logTag, "Not Shuffle Mode, Sort LineItemList");
            synchronized (lock) {
                Collections.sort(lineItems);
            }

            String name = adUnit.getLoadMode().getMode().getName();
            LogUtil.d(logTag, "===== " + name + ", BidSuccess Sorted LineItem List Is: =====");
            for (LineItemConfig lineItemTmp : lineItems) {
                LogUtil.d(logTag, lineItemTmp.getDescription());
            }
            LogUtil.d(logTag, "===== " + name + ", BidSuccess Sorted LineItem List End. =====");

            headerBiddingIds.remove(configId);
            if (headerBiddingIds.isEmpty()) {
                if (running) {
                    LogUtil.d(logTag, "All HeaderBidding Finish, Do Normal Waterfall");
                    if (handler.paused) {
                        handler.resume();
                    } else {
                        handler.scheduleDispatch();
                    }
                }
            }

        } else {
            LogUtil.d(logTag, "Shuffle Mode, Don't Sort LineItemList");
        }

    }

    /**
     * The id is removed before reportFailed so that its empty-list check already sees this bid as
     * finished.
     */
    @Override
    public void onHeaderBiddingFailed(String configId, AdError error) {
        headerBiddingIds.remove(configId);
        reportFailed(configId, error, true);
    }

    /**
     * Main-looper handler that drives the waterfall. It holds the mediator weakly so queued
     * messages do not keep it alive, and drops every message while paused.
     */
    protected static class MediatorHandler extends Handler {
        private static final int MSG_INITIALIZE = 0x1000;
        private static final int MSG_TIMEOUT = 0x1001;
        /**
         * Cleared when the mediator is collected; handleMessage then ignores the message.
         */
        private WeakReference<WaterfallMediator> mediatorRef;
        /**
         * Starts true, so nothing is handled until resume is called.
         */
        private boolean paused = true;

        private MediatorHandler(WaterfallMediator mediator, Looper mainLooper) {
            super(mainLooper);
            mediatorRef = new WeakReference<WaterfallMediator>(mediator);
        }

        /**
         * Always posts one dispatch, even if one is already queued.
         */
        private void resume() {
            paused = false;
            sendEmptyMessage(MSG_INITIALIZE);
        }

        /**
         * Removes dispatch and timeout messages, so a stopped run gets no further passes or
         * timeouts.
         */
        private void pause() {
            paused = true;
            removeMessages(MSG_INITIALIZE);
            removeMessages(MSG_TIMEOUT);
        }

        /**
         * Keeps at most one queued dispatch by removing any pending one first, and does nothing
         * while paused.
         */
        private void scheduleDispatch() {
            if (paused) return;
            removeMessages(MSG_INITIALIZE);
            sendEmptyMessage(MSG_INITIALIZE);
        }

        /**
         * A timeout marks the item timed out only if its adapter is still not ready, logs unless
         * the item already failed, and then runs a pass so the freed slot can be used.
         */
        @Override public void handleMessage(Message msg) {
            if (paused) return;

            WaterfallMediator mediator = mediatorRef.get();
            if (mediator == null) return;
            switch (msg.what) {
                case MSG_INITIALIZE:
                    mediator.loadNextLineItems();
                    break;
                case MSG_TIMEOUT:
                    LineItemConfig lineItem = (LineItemConfig) msg.obj;
                    AdBase<?, ?> adapter = mediator.getAdapter(lineItem);
                    if (!adapter.innerIsReady()) {
                        mediator.timedOutLineItems.add(lineItem.getConfigId());
                    }
                    if (!mediator.failedLineItems.contains(lineItem.getConfigId())) {
                        LogUtil.e(mediator.logTag,
                                "Load TimeOut, LineItem: " + lineItem.getDescription());
                    }
                    mediator.loadNextLineItems();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Supplies the timestamp that pickNewer compares.
     */
    private interface TimeExtractor<T> {
        long getTimestamp(T ad);
    }

    /**
     * Test applied by filterAds to each cached or current adapter, which may be null.
     */
    private interface ReadyPredicate<T> {
        boolean test(T ad);
    }
}
