/*
 * Reads the screen's pixel size, its orientation and the dp-to-pixel scale from a context's
 * resources. Each call reads the current display metrics or configuration afresh.
 */
package com.tornerel.ads.core.api.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Density-independent pixels in pixels. */
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel. At density 2.75, 10 dp is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
