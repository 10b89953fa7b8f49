package com.tornerel.ads.core.api.ad;

import android.content.Context;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.internal.base.BaseFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed-list ad unit of the app: load a number of feed ads, then take them, each with its view in
 * the app's layout.
 */
public class FeedList extends MediatedAd<BaseFeedAd, AdListener> {
    private int count = 1;
    private NativeAdLayout layout;

    public FeedList(Context context) {
        super(context, BaseFeedAd.class);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNativeAdLayout(NativeAdLayout layout) {
        this.layout = layout;
    }

    @Override
    void prepare(BaseFeedAd adapter) {
        adapter.setCount(count);
        if (layout != null) {
            adapter.setNativeAdLayout(layout);
        }
    }

    /** The ready ads' feeds, for that scene of the app; taking them uses the ads up. */
    public List<Feed> getFeedList(String sceneId) {
        List<Feed> feeds = new ArrayList<>();
        if (mediator == null) {
            return feeds;
        }
        for (BaseFeedAd ad : mediator.getReadyAds()) {
            ad.setSceneId(sceneId);
            feeds.addAll(ad.innerGetFeedList());
        }
        return feeds;
    }
}
