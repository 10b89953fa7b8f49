package com.prirato.sdk.core.overlay;

/** Moves the overlay to one of its nine positions. */
public class UnityPositionTask implements Runnable {
    private final OverlayLayoutController holder;
    private final int position;

    public UnityPositionTask(OverlayLayoutController holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        holder.position(position, 0, 0);
    }
}
