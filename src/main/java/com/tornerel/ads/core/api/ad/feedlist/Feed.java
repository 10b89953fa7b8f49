package com.tornerel.ads.core.api.ad.feedlist;

import android.view.View;

import com.tornerel.ads.core.internal.base.BaseFeedAd;

import java.util.List;

/**
 * One ad of a loaded feed list: the network's ad object, its place in the list, and the view
 * built for it.
 */
public class Feed<T> {
    private final BaseFeedAd<T> adapter;
    private final T originData;
    private int feedIndex;
    private View cachedView;

    public Feed(BaseFeedAd<T> adapter, T originData) {
        this.adapter = adapter;
        this.originData = originData;
    }

    public T getOriginData() {
        return originData;
    }

    public int getFeedIndex() {
        return feedIndex;
    }

    public void setFeedIndex(int feedIndex) {
        this.feedIndex = feedIndex;
    }

    public FeedData getFeedData() {
        return adapter.innerGetFeedData(originData);
    }

    public String getSceneId() {
        return adapter.getSceneId();
    }

    /** The ad's view, built once with the ad's layout. */
    public View getView() {
        if (cachedView == null) {
            cachedView = adapter.innerGetView(originData);
        }
        return cachedView;
    }

    public View getCachedView() {
        return cachedView;
    }

    /** The feed of the list that holds this network ad, or null. */
    public static <T> Feed<T> findFeed(T originData, List<Feed<T>> feeds) {
        for (Feed<T> feed : feeds) {
            if (feed.originData == originData) {
                return feed;
            }
        }
        return null;
    }
}
