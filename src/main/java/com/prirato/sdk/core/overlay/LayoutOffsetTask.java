/*
 * Runnable that applies a nine-position placement with dp offsets to the overlay, so the move can
 * run later as a task.
 */
package com.prirato.sdk.core.overlay;

/** Moves the overlay to a position with an offset (dp). */
public class LayoutOffsetTask implements Runnable {
    private final OverlayLayoutController holder;
    private final int position;
    private final int dx;
    private final int dy;

    public LayoutOffsetTask(OverlayLayoutController holder, int position, int dx, int dy) {
        this.holder = holder;
        this.position = position;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        // dx and dy become the left and top margins in OverlayLayoutController.position.
        holder.position(position, dx, dy);
    }
}
