package com.prirato.sdk.core.interactive;

/** A mission's state: its status (1 satisfied) and the gap left to satisfy it. */
public class MissionInfo {
    private int status;
    private int gap;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getStatus() {
        return status;
    }

    public int getGap() {
        return gap;
    }
}
