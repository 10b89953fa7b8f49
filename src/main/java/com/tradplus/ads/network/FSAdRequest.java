package com.tradplus.ads.network;

/** A request in flight that can be cancelled. */
public class FSAdRequest {
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
