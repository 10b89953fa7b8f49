/*
 * Runnable that shows the overlay container, attaching it to the content view first if it has no
 * parent.
 */
package com.prirato.sdk.core.overlay;

/** Shows the overlay. */
public class UnityShowTask implements Runnable {
    private final OverlayLayoutController holder;

    public UnityShowTask(OverlayLayoutController holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.setVisible(true);
    }
}
