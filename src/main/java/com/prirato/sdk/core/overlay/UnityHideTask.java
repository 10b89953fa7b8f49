/*
 * Runnable that hides the overlay container through setVisible(false), attaching it first if
 * needed.
 */
package com.prirato.sdk.core.overlay;

/** Hides the overlay. */
public class UnityHideTask implements Runnable {
    private final OverlayLayoutController holder;

    public UnityHideTask(OverlayLayoutController holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.setVisible(false);
    }
}
