package com.tornerel.ads.core.internal.impression;

import android.view.View;

/** Hears that an ad's view made its impression. */
public interface SimpleImpressionInterface {
    void recordImpression(View view);
}
