/*
 * A final BaseRetry subclass whose only member is a nested load-action callback interface.
 */
package com.tradplus.ads.mobileads.retry;

public final class RetryActionLoader extends BaseRetry{

    public interface LoadActionListener {
        void onLoadAction(String code, String requestId);
    }

}
