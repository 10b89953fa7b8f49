package com.tornerel.ads.core.internal.impression;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an ad's view and records its impression once: the first time it is drawn with at
 * least half of its area on screen.
 */
public class ImpressionTracker {
    private final Context context;
    private boolean innerAdapter;
    private View view;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public ImpressionTracker(Context context) {
        this.context = context;
    }

    /** Whether the view is one the SDK's own adapter built (as opposed to a network's). */
    public void setIsInnerAdapter(boolean innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void track(final View view, final SimpleImpressionInterface impression) {
        if (view == null) {
            return;
        }
        destroy();
        this.view = view;
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isVisibleEnough(view)) {
                    destroy();
                    impression.recordImpression(view);
                }
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    static boolean isVisibleEnough(View view) {
        Rect visible = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        return view.isShown() && area > 0 && view.getGlobalVisibleRect(visible)
                && (long) visible.width() * visible.height() * 2 >= area;
    }

    public void destroy() {
        if (view != null && preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        view = null;
        preDrawListener = null;
    }
}
