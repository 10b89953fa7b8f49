/*
 * Places a container over an Activity's content view and adds it the first time it is used; each
 * placement or visibility call attaches it first, then edits its FrameLayout params and applies
 * them again.
 */
package com.prirato.sdk.core.overlay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirato.sdk.core.util.SceneUtils;

/**
 * Lays a floating entry's container over an Activity's content (a game's player): at one of nine
 * positions (0 top left … 8 bottom right) with an offset in dp, or at x, y in dp; shown or hidden.
 */
public class OverlayLayoutController {
    public final Activity activity;
    private final ViewGroup container;

    public OverlayLayoutController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    private FrameLayout.LayoutParams attach() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds the container only while it has no parent, so the new params object is used only on
        // the first attach.
        if (container.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
        }
        // Returns the params the container already holds, so edits made by earlier calls carry
        // over.
        return (FrameLayout.LayoutParams) container.getLayoutParams();
    }

    public void position(int position, int xOffsetDp, int yOffsetDp) {
        FrameLayout.LayoutParams params = attach();
        // Column is position mod 3 and row is position divided by 3: for example, position 5 gives
        // 5 % 3 = 2 (right) and 5 / 3 = 1 (vertically centered).
        int horizontal = position % 3 == 0 ? Gravity.LEFT : position % 3 == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        int vertical = position / 3 == 0 ? Gravity.TOP : position / 3 == 1 ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        params.gravity = horizontal | vertical;
        params.leftMargin = SceneUtils.dpToPx(activity, xOffsetDp);
        // Both offsets are stored as left and top margins after converting dp to px.
        params.topMargin = SceneUtils.dpToPx(activity, yOffsetDp);
        container.setLayoutParams(params);
    }

    public void positionAt(int xDp, int yDp) {
        FrameLayout.LayoutParams params = attach();
        // Absolute placement pins the container to the top left so the margins act as x and y
        // coordinates.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = SceneUtils.dpToPx(activity, xDp);
        params.topMargin = SceneUtils.dpToPx(activity, yDp);
        container.setLayoutParams(params);
    }

    public void setVisible(boolean visible) {
        attach();
        // GONE keeps the container attached with its params, so the next show reuses its last
        // position.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
