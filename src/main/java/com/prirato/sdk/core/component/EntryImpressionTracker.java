package com.prirato.sdk.core.component;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

/** Tells once that an entry view made its impression (drawn with half its area on screen). */
public class EntryImpressionTracker {
    private final ImpressionTracker tracker;
    public boolean impressionReported;

    public EntryImpressionTracker(Context context) {
        tracker = new ImpressionTracker(context);
    }

    public void track(View view, final ImpressionCallback callback) {
        tracker.track(view, new SimpleImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                callback.onImpression(true);
            }
        });
    }
}
