/*
 * Adapts one AppLovin MAX native ad to the TorneRel feed-list contract, delivering a single feed
 * item per load. loadAd fails at once if the manifest SDK key is missing or the context is not an
 * Activity. Otherwise it waits, through AppLovinMaxHelper's init listener, until the SDK reports
 * initialization, then loadNativeAd builds a MaxNativeAdLoader for the line item's ad unit. A
 * successful load stores the view and ad and wraps the view in the shared feed field, which the
 * click and impression callbacks later report. getView wraps that view for impression tracking,
 * and destroy releases the loaded ad through the same loader.
 */
package com.tornerel.ads.mediation.feedlist2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.track.InteractionTracker;
import com.tornerel.ads.core.api.ad.track.SimpleImpressionListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.mediation.helper.AppLovinMaxHelper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinMaxFeedList extends CustomFeedList {
  private Context context;
  private ILineItem lineItem;
  private MaxNativeAdLoader adLoader;
  /**
   * Set together with maxAd only in onNativeAdLoaded; it is the view that the feed wraps.
   */
  private View nativeAdView;
  /**
   * Non-null only after a successful load, so destroy uses it to decide whether the loader has an
   * ad to release.
   */
  private MaxAd maxAd;
  /**
   * Null until a load succeeds; the click and impression callbacks report this same instance, so
   * they refer to the feed created on load.
   */
  private Feed<View> feed;

  @Override
  public String getNetworkSdkVersion() {
    return AppLovinMaxHelper.getSdkVersion();
  }

  @Override
  public String getMediationVersion() {
    return AppLovinMaxHelper.getMediationVersion();
  }

  public AppLovinMaxFeedList(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.context = context;
    this.lineItem = lineItem;
    // The helper's init needs an Activity, so a non-Activity context never starts the SDK here;
    // loadAd then rejects that context with INVALID_REQUEST.
    if (this.context instanceof Activity) {
      AppLovinMaxHelper.init((Activity) context);
    }
  }

  @Override
  protected void loadAd() {
    // The manifest key is checked before waiting on init, so a missing key fails the request at
    // once instead of leaving it waiting for the SDK.
    if (!AppLovinMaxHelper.hasAppLovinKeyMetaData(context)) {
      getFeedAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAppLovinKeyNotSetError());
      return;
    }

    if (!(context instanceof Activity)) {
      getFeedAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context must be Activity"));
      return;
    }

    // If the SDK is already initialized, the callback runs synchronously on this thread; otherwise
    // it is queued and runs once the SDK's init completes, so the native load never starts before
    // initialization.
    AppLovinMaxHelper.registerInitListener(new AppLovinMaxHelper.SdkInitializationListener() {
      @Override
      public void onSdkInitialized() {
        LogUtil.d(TAG, "onSdkInitialized");
        loadNativeAd();
      }
    });
  }

  private void loadNativeAd() {
    // The Activity cast relies on the instanceof check in loadAd, which always runs before this
    // method is reached.
    adLoader = new MaxNativeAdLoader(AppLovinMaxHelper.getAdUnitId(lineItem.getServerExtras()), (Activity) context);
    adLoader.setNativeAdListener(new MaxNativeAdListener() {
      @Override
      public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd maxAd) {
        // The success path requires the SDK's native ad view, which the feed wraps.
        if (nativeAdView != null) {
          LogUtil.d(TAG, "onNativeAdLoaded");
          AppLovinMaxFeedList.this.maxAd = maxAd;
          AppLovinMaxFeedList.this.nativeAdView = nativeAdView;
          feed = new Feed<>(AppLovinMaxFeedList.this, AppLovinMaxFeedList.this.nativeAdView);
          getFeedAdListener().onAdLoaded();
        } else {
          LogUtil.e(TAG, "onNativeAdLoaded but nativeAdView is null");
          getFeedAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onNativeAdLoaded but nativeAdView is null"));
        }
      }

      @Override
      public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        LogUtil.e(TAG, "onNativeAdLoadFailed: " + AppLovinMaxHelper.getMaxErrorDesc(error));
        getFeedAdListener().onAdFailedToLoad(AppLovinMaxHelper.getAdError(error));
      }

      @Override
      public void onNativeAdClicked(MaxAd maxAd) {
        getFeedAdListener().onAdClicked(feed);
      }
    });
    // Revenue events are only logged; they do not change this adapter's state or reach the feed
    // listener.
    adLoader.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(final MaxAd maxAd) {
        AppLovinMaxHelper.logMaxAd(TAG, "onAdRevenuePaid", maxAd);
      }
    });
    adLoader.loadAd();
  }

  @Override
  public List<Feed<View>> getFeedList() {
    // Always a one-element list, because each load yields exactly one feed.
    List<Feed<View>> feedList = new ArrayList<>();
    feedList.add(feed);
    return feedList;
  }

  @Override
  protected View getView(@NonNull Object view, FeedType type, NativeAdLayout feedLayout) {
    return createTrackedView((View) view, type, feedLayout);
  }

  protected View createTrackedView(@NonNull View view, FeedType type, NativeAdLayout feedLayout) {
    // The ad view becomes the only child of a new container, and the tracker watches that
    // container; addView throws if the view already has a parent, so each view can be wrapped only
    // once.
    FrameLayout trackedLayout = new FrameLayout(view.getContext());
    trackedLayout.addView(view);
    InteractionTracker interactionTracker = new InteractionTracker();
    interactionTracker.trackImpression(trackedLayout, new SimpleImpressionListener() {
      @Override
      public void onImpression() {
        LogUtil.d(TAG, "onImpression");
        // Reports the feed stored on load, not a value derived from the tracked view.
        getFeedAdListener().onAdShown(feed);
      }
    });
    return trackedLayout;
  }

  @Override
  protected void destroy() {
    // Skipped when no ad has loaded; otherwise the ad is released through the loader that produced
    // it.
    if (maxAd != null) {
      adLoader.destroy(maxAd);
    }
  }
}
