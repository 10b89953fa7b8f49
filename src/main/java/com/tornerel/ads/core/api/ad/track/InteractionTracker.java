package com.tornerel.ads.core.api.ad.track;

import android.view.View;

import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

/** Tells once that an ad's view made its impression (drawn with half its area on screen). */
public class InteractionTracker {

    public void trackImpression(View view, final SimpleImpressionListener listener) {
        new ImpressionTracker(view.getContext()).track(view, new SimpleImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                listener.onImpression();
            }
        });
    }
}
