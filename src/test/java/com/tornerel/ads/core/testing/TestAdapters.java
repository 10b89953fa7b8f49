/*
 * Adapters for the banner, feed list, native and splash formats that report a fill as soon as
 * loadAd runs, for the waterfall tests. Their views are either a new TextView or the root of the
 * layout they are handed, and destroy does nothing. Feeds and Splash store the last constructed
 * instance in a static field. Tests use it to push show, click and skip reports through the SDK's
 * listeners after the load.
 */
package com.tornerel.ads.core.testing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BannerAd;
import com.tornerel.ads.core.internal.base.BaseFeedAd;
import com.tornerel.ads.core.internal.base.BaseSplashAd;
import com.tornerel.ads.core.internal.base.NativeAdBase;

import java.util.ArrayList;
import java.util.List;

/** A test network's banner, feed list, native and splash adapters: each fills at once. */
public class TestAdapters {

    public static class Banner extends BannerAd {
        /**
         * Kept so getAdView can build a new TextView on each call.
         */
        private final Context context;

        public Banner(Context context, ILineItem lineItem) {
            super(context, lineItem);
            this.context = context;
        }

        @Override
        protected void loadAd() {
            getListener().onAdLoaded();
        }

        @Override
        public View getAdView() {
            return new TextView(context);
        }

        @Override
        protected void destroy() {
        }
    }

    public static class Feeds extends BaseFeedAd<String> {
        /**
         * Written by the constructor and read by the test thread, hence volatile.
         */
        public static volatile Feeds last;

        public Feeds(Context context, ILineItem lineItem) {
            super(context, lineItem);
            last = this;
        }

        @Override
        protected void loadAd() {
            getFeedAdListener().onAdLoaded();
        }

        @Override
        public List<Feed<String>> getFeedList() {
            List<Feed<String>> feeds = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                feeds.add(new Feed<>(this, "feed " + i));
            }
            return feeds;
        }

        @Override
        protected View getView(@NonNull String feed, FeedType feedType, NativeAdLayout layout) {
            return layout.getRootView();
        }

        /**
         * Passes the given feed straight to the listener, null included; the feed test sends
         * duplicate and null reports this way.
         */
        public void show(Feed<String> feed) {
            getFeedAdListener().onAdShown(feed);
        }

        public void click(Feed<String> feed) {
            getFeedAdListener().onAdClicked(feed);
        }

        @Override
        protected void destroy() {
        }
    }

    public static class Native extends NativeAdBase {
        public Native(Context context, ILineItem lineItem) {
            super(context, lineItem);
        }

        @Override
        protected void loadAd() {
            getListener().onAdLoaded();
        }

        @Override
        protected View getAdView(NativeAdLayout layout) {
            return layout.getRootView();
        }

        @Override
        protected void destroy() {
        }
    }

    public static class Splash extends BaseSplashAd {
        public static volatile Splash last;

        public Splash(Context context, ILineItem lineItem) {
            super(context, lineItem);
            last = this;
        }

        /**
         * Reports the show first and then the skip; the splash test expects one med_ad_skip event.
         */
        public void skip() {
            getSplashAdListener().onAdShown();
            notifyAdSkipped();
        }

        @Override
        protected void loadAd() {
            getSplashAdListener().onAdLoaded();
        }

        @Override
        protected View getAdView() {
            getContainer().addView(new TextView(getContainer().getContext()));
            return getContainer();
        }

        @Override
        protected void destroy() {
        }
    }
}
