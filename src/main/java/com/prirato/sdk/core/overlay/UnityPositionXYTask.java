/*
 * Runnable that places the overlay at absolute dp coordinates from the content's top-left corner,
 * through OverlayLayoutController.positionAt.
 */
package com.prirato.sdk.core.overlay;

/** Moves the overlay to x, y (dp). */
public class UnityPositionXYTask implements Runnable {
    private final OverlayLayoutController holder;
    private final int x;
    private final int y;

    public UnityPositionXYTask(OverlayLayoutController holder, int x, int y) {
        this.holder = holder;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        holder.positionAt(x, y);
    }
}
