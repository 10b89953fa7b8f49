/*
 * Stand-in for the AppLovin MAX SDK: a native ad's view.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF0F766E);
    }
}
