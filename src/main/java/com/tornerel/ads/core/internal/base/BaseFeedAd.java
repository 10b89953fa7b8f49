/*
 * Wraps a network's feed-list ads as Feed items, builds a view for each, and forwards their
 * lifecycle to an internal AdEventListener along with the line item's config id. The network
 * adapter reports into the FeedAdListener returned by getFeedAdListener. Its onAdLoaded forces a
 * fresh getFeedList through syncFeedList, drops items that skipAd rejects, and renumbers the rest
 * before reporting load or failure. innerGetView picks a NativeAdLayout, inflates it and attaches
 * an impression tracker that reports the show. Shown, clicked and closed events are de-duplicated
 * per Feed, and a shown feed can get a Lottie overlay when the ad unit config names an animation
 * URL.
 */
package com.tornerel.ads.core.internal.base;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.internal.adconfig.model.AnimationConfig;
import com.tornerel.ads.core.internal.listener.AdEventListener;
import com.tornerel.ads.core.internal.listener.AdUnitListener;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for feed-list ads.
 */
public abstract class BaseFeedAd<T> extends AbstractAd {

    /**
     * Requested number of items. getCount reports any value of zero or below as 1.
     */
    private int count = 1;
    /**
     * These three layout sources are tried in innerGetView in this order: the multi-style layout
     * for the feed type, then this fixed layout, then the policy.
     */
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private MultiStyleNativeAdLayout multiStyleNativeAdLayout;
    private AdEventListener innerAdListener;
    /**
     * Set by onAdLoaded so that the next syncFeedList call fetches the list again from
     * getFeedList. syncFeedList clears it as soon as it has done so.
     */
    private boolean feedListPending;
    // FeedData cached per ad object
    private Map<T, FeedData> feedDataCache = new HashMap<>();
    /**
     * Stays null until syncFeedList has run once while feedListPending is set. Callers only ever
     * receive copies of this list.
     */
    private List<Feed<T>> feeds;
    /**
     * Each list is created on first use. Repeats are detected with contains, so a Feed counts as
     * already handled when it equals one stored here.
     */
    private List<Feed> shownFeeds, clickedFeeds, closedFeeds;


    /**
     * The network adapter reports into this listener. Each per-feed callback goes to the matching
     * handle method.
     */
    private FeedAdListener adListener = new FeedAdListener() {
        @Override
        public void onAdLoaded() {
            // Set before syncing, so the list is rebuilt from getFeedList rather than the stale
            // cached one.
            feedListPending = true;
            syncFeedList();
            if (feeds != null) {
                Iterator<Feed<T>> it = feeds.iterator();
                List<Feed<T>> skipAdList = new ArrayList<>();
                String interactionTypes = "";
                while (it.hasNext()) {
                    Feed<T> feed = it.next();
                    FeedData feedData = innerGetFeedData(feed.getOriginData());
                    if (feedData != null && skipAd(feedData)) {
                        LogUtil.e(TAG, "skipAd: " + feedData);
                        skipAdList.add(feed);
                        interactionTypes = interactionTypes.concat(feedData.getInteractionType().name() + ", ");
                    }
                }
                // Removal happens after the loop so the list is not changed while it is being
                // iterated.
                feeds.removeAll(skipAdList);
                // Renumbers the remaining items. For example, with three feeds where the middle
                // one is skipped, the survivors get indices 0 and 1.
                for (Feed<T> feed : feeds) {
                    feed.setFeedIndex(feeds.indexOf(feed));
                }
                if (!feeds.isEmpty()) {
                    LogUtil.d(TAG, "Loaded Ad Count: " + feeds.size());
                    BaseFeedAd.this.notifyAdLoaded();
                } else {
                    // Trims the trailing separator, so "A, B, " becomes "A, B" in the failure
                    // message.
                    if (interactionTypes.endsWith(", ")) {
                        interactionTypes = interactionTypes.substring(0, interactionTypes.length() - 2);
                    }
                    notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError("Skip ad by interaction type: " + interactionTypes));
                }
            } else {
                // A null list from getFeedList is still reported as a successful load.
                BaseFeedAd.this.notifyAdLoaded();
            }
        }

        @Override
        public void onAdShown(@Nullable Feed feed) {
            BaseFeedAd.this.handleAdShown(feed);
        }

        @Override
        public void onAdClicked(@Nullable Feed feed) {
            BaseFeedAd.this.handleAdClicked(feed);
        }

        @Override
        public void onAdClosed(@Nullable Feed feed) {
            BaseFeedAd.this.handleAdClosed(feed);
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            BaseFeedAd.this.notifyAdLoadFailed(error);
        }
    };


    protected BaseFeedAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }


    /**
     * The network adapter should call this listener. setAdListener does nothing for feed ads.
     */
    protected FeedAdListener getFeedAdListener() {
        return adListener;
    }

    /**
     * Stores the inner listener that receives every forwarded load, show, click, close and failure
     * event.
     */
    public void setFeedAdListener(AdEventListener adListener) {
        this.innerAdListener = adListener;
    }


    public int getCount() {
        return count <= 0 ? 1 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNativeAdLayout(NativeAdLayout adLayout) {
        this.nativeAdLayout = adLayout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
        this.multiStyleNativeAdLayout = multiStyleNativeAdLayout;
    }

    @Override
    public void setAdListener(AdUnitListener adListener) {
        // unused
    }

    @Override
    public boolean innerLoadAd() {
        LogUtil.d(TAG, "Request Ad Count: " + getCount());
        return super.innerLoadAd();
    }


    /**
     * Resolves a layout for the item's feed type through the fallback chain. It then passes the
     * layout's copy() result to inflateAdView instead of the configured instance. It returns null
     * when the item is null or no layout source gives one.
     */
    public View innerGetView(T feed) {
        if (feed == null) return null;

        FeedType feedType = getFeedType(feed);

        NativeAdLayout resolveLayout = null;
        if (multiStyleNativeAdLayout != null) {
            resolveLayout = multiStyleNativeAdLayout.getLayout(feedType, mLineItem);
        }

        if (resolveLayout == null) {
            resolveLayout = this.nativeAdLayout;
        }

        if (resolveLayout == null && this.layoutPolicy != null) {
            resolveLayout = layoutPolicy.getNativeAdLayout(mLineItem);
        }

        if (resolveLayout == null) {
            LogUtil.d(TAG, "getView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");

            return null;
        }
        NativeAdLayout usedLayout = resolveLayout.copy();
        return inflateAdView(feed, feedType, usedLayout);
    }

    /**
     * The caller's layout is inflated directly, without copy(), and the fallback chain is skipped.
     */
    public View innerGetView(T feed, NativeAdLayout nativeAdLayout) {
        if (feed == null || nativeAdLayout == null) {
            LogUtil.d(TAG, "getView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");

            return null;
        }

        return inflateAdView(feed, getFeedType(feed), nativeAdLayout);
    }


    /**
     * Inflates the layout, and defaults the clickable region to InteractiveArea.All when none is
     * set. It lets the subclass bind the item through getView, then watches the resulting view for
     * an impression.
     */
    private View inflateAdView(final T feed, FeedType feedType, @NonNull NativeAdLayout
            nativeAdLayout) {
        LogUtil.d(TAG, "FeedType: " + feedType.name());
        nativeAdLayout.inflate(mContext);
        if (nativeAdLayout.getInteractiveArea() == null) {
            nativeAdLayout.setInteractiveArea(InteractiveArea.All());
        }

        final View result = getView(feed, feedType, nativeAdLayout);
        // Impression tracker
        final ImpressionTracker tracker = new ImpressionTracker(mContext);
        tracker.setIsInnerAdapter(true);
        tracker.track(result, new SimpleImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                // The tracker is destroyed on its first callback, before the show is recorded.
                tracker.destroy();

                getStatus().recordStart(feed);

                // Matches the item against a freshly synced list. If it is not found, the index
                // becomes -1 and the FeedData comes from the per-item cache.
                Feed<T> ownFeed = Feed.findFeed(feed, syncFeedList());
                int feedIndex = ownFeed != null ? ownFeed.getFeedIndex() : -1;
                FeedData feedData = ownFeed != null ? ownFeed.getFeedData() : innerGetFeedData(feed);
                // A failure here is caught so that the show-tracking call below still runs.
                try {
                    feedData.setNetworkAd(ownFeed != null ? ownFeed.getOriginData() : null);
                } catch (Exception | Error ignored) {
                    ignored.printStackTrace();
                }
                TorneRelAdsTracker.getInstance().trackAdCallShow(InnerTrackItem.create()
                        .setLineItem(mLineItem)
                        .setSecondaryLineItem(getSecondaryLineItem())
                        .setLineItemRequestId(getLineItemRequestId())
                        .setSceneId(ownFeed != null ? ownFeed.getSceneId() : null)
                        .setAdContentInfo(feedData)
                        .setFeedIndex(feedIndex)
                );
            }
        });
        return result;
    }

    /**
     * Builds FeedData once per item, using the map's equals/hashCode lookup, and caches it. If the
     * subclass throws or returns null, an empty FeedData is cached instead, and later calls get
     * that same object. A null item is an allowed HashMap key, and handleAdClicked relies on this.
     */
    public FeedData innerGetFeedData(T feed) {
        if (!feedDataCache.containsKey(feed)) {
            FeedData feedData = null;
            try {
                feedData = getFeedData(feed);
            } catch (Exception | Error ignored) {
            } finally {
                if (feedData == null) {
                    feedData = new FeedData();
                }
            }
            feedDataCache.put(feed, feedData);
        }
        return feedDataCache.get(feed);
    }

    /**
     * get FeedData for feed
     * the FeedData cached automatically
     *
     * @param feed feed item
     * @return result of feedData
     */
    protected FeedData getFeedData(T feed) {
        // By default every item gets an empty FeedData, so tracking still has a non-null content
        // object.
        return new FeedData();
    }

    /**
     * Marks the ad consumed before handing out the list.
     */
    public List<Feed<T>> innerGetFeedList() {
        setConsumed();
        return syncFeedList();
    }

    /**
     * Synchronized, so a refetch and the renumbering cannot interleave across threads. It calls
     * getFeedList only when a load has marked the list pending. It returns a new list, so callers
     * cannot add or remove entries in the internal one. When there is no list, the result is
     * empty.
     */
    private synchronized List<Feed<T>> syncFeedList() {
        if (feedListPending) {
            feedListPending = false;
            feeds = getFeedList();
        }

        if (feeds != null) {
            for (Feed<T> feed : feeds) {
                feed.setFeedIndex(feeds.indexOf(feed));
            }
            return new ArrayList<>(feeds);
        }

        return new ArrayList<>();
    }

    /**
     * By default every item is treated as LARGE_IMAGE, which selects the layout in innerGetView.
     */
    public FeedType getFeedType(@NonNull T feed) {
        return FeedType.LARGE_IMAGE;
    }

    /**
     * Syncs first, so the count reflects the latest fetched list.
     */
    public int getLoadedFeedListCount() {
        return syncFeedList().size();
    }

    /**
     * Called only from syncFeedList, after a load has marked the list pending.
     */
    public abstract List<Feed<T>> getFeedList();



    protected abstract View getView(@NonNull T feed, FeedType feedType, NativeAdLayout
            nativeAdLayout);


    // -------- AdListener -------- //
    @Override
    protected void notifyAdLoaded() {
        // Runs after skipped items have been removed, so the loaded count stored on the line item
        // excludes them.
        super.notifyAdLoaded();

        mLineItem.setLoadedCount(getLoadedFeedListCount());

        notifyAdLoadedImpl();

        if (innerAdListener != null) {
            innerAdListener.onAdLoaded(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdShown() {
        // A show without a Feed takes the null branch of handleAdShown.
        handleAdShown(null);
    }

    /**
     * The base class is notified on every call, including repeats. The null-feed path is never
     * de-duplicated. The animation is only attempted when an inner listener is set.
     */
    private void handleAdShown(Feed feed) {
        super.notifyAdShown();
        if (feed == null) {
            LogUtil.d(TAG, "# Ad Shown");
            getStatus().recordEnd((Object) null);
            if (innerAdListener != null) {
                innerAdListener.onFeedAdShown(mLineItem.getConfigId(), null);
                addAnimationIfConfigured(null);
            }
        } else {
            if (shownFeeds == null) {
                shownFeeds = new ArrayList<>();
            }
            if (!shownFeeds.contains(feed)) {
                LogUtil.d(TAG, "# Ad Shown");
                // This end time is what handleAdClicked later reads to compute the click duration.
                getStatus().recordEnd((Object)feed.getOriginData());
                shownFeeds.add(feed);
                if (innerAdListener != null) {
                    innerAdListener.onFeedAdShown(mLineItem.getConfigId(), feed);
                    addAnimationIfConfigured(feed);
                }
            } else {
                LogUtil.d(TAG, "# Ad Shown Again");
            }
        }
    }

    private void addAnimationIfConfigured(Feed feed) {
        // The animation comes from the ad unit config. A missing config or an empty URL means no
        // overlay.
        AnimationConfig animation = mLineItem.getAdUnitInfo().getAnimationConfig();
        if (animation != null && !TextUtils.isEmpty(animation.getUrl())) {
            LogUtil.d(TAG, "Animation url : " + animation.getUrl());
            addAnimationEffect(animation.getUrl(), feed);
        } else {
            LogUtil.d(TAG, "No animation config, no need to add");
        }
    }

    /**
     * @param url url of the Lottie animation
     */
    private void addAnimationEffect(final String url, Feed feed) {
        LogUtil.d(TAG, "addAnimationEffect");
        // Without a Feed there is no cached view to wrap, so shown events that arrive with a null
        // feed get no overlay.
        if (feed == null) {
            return;
        }
        View rootView = feed.getCachedView();
        final FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The child index is read before the view is detached. The wrapper is then reinserted at
        // that same index with the ad view's layout params, so it takes the ad's place in its
        // parent.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            LogUtil.d(TAG, "RootView has parent.");
            int index = parent.indexOfChild(rootView);
            ViewUtil.removeFromParent(rootView);
            addLottieView(layout, url, rootView);
            parent.addView(layout, index, rootView.getLayoutParams());
        } else {
            LogUtil.d(TAG, "RootView has't parent.");
            addLottieView(layout, url, rootView);
        }
    }

    private void addLottieView(final FrameLayout layout, final String url, final View rootView) {
        // The ad view is added first so that the Lottie view, added later, draws on top of it in
        // the FrameLayout.
        layout.addView(rootView);

        final LottieAnimationView animationView = new LottieAnimationView(mContext);
        // The overlay is sized to the ad view's current laid-out size. If the ad view has not been
        // laid out yet, the size is 0 by 0.
        animationView.setLayoutParams(new FrameLayout.LayoutParams(rootView.getWidth(),
                rootView.getHeight()));
        animationView.setAnimationFromUrl(url, url); // the url doubles as the cache key
        setupAnimationListeners(animationView);
        layout.addView(animationView);
        animationView.playAnimation();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupAnimationListeners(final LottieAnimationView animationView) {
        animationView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable e) {
                e.printStackTrace();
            }
        });
        animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the event can reach the ad view
                // underneath the overlay.
                return false;
            }
        });
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.d(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "onAnimationEnd");
                // Hiding the overlay when it finishes stops it from covering the ad.
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtil.d(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtil.d(TAG, "onAnimationRepeat");
            }
        });
    }

    @Override
    protected void notifyAdClicked() {
        handleAdClicked(null);
    }

    /**
     * The base class and the inner listener are notified on every call. Click tracking is sent
     * only on the first click of each Feed, or on every call when there is no Feed.
     */
    private void handleAdClicked(Feed feed) {
        super.notifyAdClicked();
        if (feed == null) {
            LogUtil.d(TAG, "# Ad Clicked");
            // Uses the cache entry stored under the null key.
            FeedData feedData = innerGetFeedData(null);
            feedData.setNetworkAd(null);
            TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create()
                    .setLineItem(mLineItem)
                    .setSecondaryLineItem(getSecondaryLineItem())
                    .setLineItemRequestId(getLineItemRequestId())
                    .setAdContentInfo(feedData)
            );
        } else {
            if (clickedFeeds == null) {
                clickedFeeds = new ArrayList<>();
            }
            if (!clickedFeeds.contains(feed)) {
                LogUtil.d(TAG, "# Ad Clicked");
                clickedFeeds.add(feed);
                int clickDuration = 0;
                try {
                    // Uses the end time recorded when the item was shown. If that time is 0 or
                    // less, the duration stays 0. For example, shown at 1000 ms and clicked at
                    // 3500 ms gives a duration of 2500.
                    long showStart = getStatus().getRecordedEnd(feed.getOriginData());
                    if (showStart > 0) {
                        clickDuration = (int) (System.currentTimeMillis() - showStart);
                        LogUtil.d(TAG, "click duration: " + clickDuration + "ms");
                    }
                    FeedData feedData = feed.getFeedData();
                    feedData.setNetworkAd(feed.getOriginData());
                    TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create()
                            .setLineItem(mLineItem)
                            .setSecondaryLineItem(getSecondaryLineItem())
                            .setLineItemRequestId(getLineItemRequestId())
                            .setSceneId(feed.getSceneId())
                            .setAdContentInfo(feedData)
                            .setFeedIndex(feed.getFeedIndex())
                            .setDuration(clickDuration)
                    );
                } catch (Exception | Error e) {
                    // The failure is caught here, so the inner listener below is still notified.
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "# Ad Clicked Again");
            }
        }
        if (innerAdListener != null) {
            innerAdListener.onFeedAdClicked(mLineItem.getConfigId(), feed);
        }
    }

    @Override
    protected void notifyAdClosed() {
        handleAdClosed(null);
    }

    /**
     * Close only logs and de-duplicates; no tracking call is made. The inner listener hears about
     * every close, including repeats.
     */
    private void handleAdClosed(Feed feed) {
        super.notifyAdClosed();
        if (feed == null) {
            LogUtil.d(TAG, "# Ad Closed");
        } else {
            if (closedFeeds == null) {
                closedFeeds = new ArrayList<>();
            }
            if (!closedFeeds.contains(feed)) {
                LogUtil.d(TAG, "# Ad Closed");
                closedFeeds.add(feed);
            } else {
                LogUtil.d(TAG, "# Ad Closed Again");
            }
        }
        if (innerAdListener != null) {
            innerAdListener.onFeedAdClosed(mLineItem.getConfigId(), feed);
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError errorCode) {
        super.notifyAdLoadFailed(errorCode);

        if (innerAdListener != null) {
            innerAdListener.onAdFailedToLoad(mLineItem.getConfigId(), errorCode);
        }
    }
}
