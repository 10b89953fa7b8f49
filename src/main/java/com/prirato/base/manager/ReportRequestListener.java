package com.prirato.base.manager;

import com.prirato.base.roxhttp.JsonRequestHelper;

/**
 * The answer to a report post: success forgets its retries, failure posts it again.
 */
public class ReportRequestListener implements JsonRequestHelper.OnRequestListener {

    public final RoxCore core;
    public final String payload;
    public final String messageMD5;

    public ReportRequestListener(RoxCore core, String payload, String messageMD5) {
        this.core = core;
        this.payload = payload;
        this.messageMD5 = messageMD5;
    }

    @Override
    public void onSuccess(String response) {
        core.synchronizedRetryMap.remove(messageMD5);
    }

    @Override
    public void onFail(int errorCode) {
        core.postWithRetry(payload);
    }
}
