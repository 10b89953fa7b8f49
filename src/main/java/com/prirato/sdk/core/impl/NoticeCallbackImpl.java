package com.prirato.sdk.core.impl;

import com.prirato.sdk.core.activity.NoticeStyleActivity;
import com.prirato.sdk.core.notice.NoticeCallback;

/** A notice page's close finishes the Activity that shows it. */
public class NoticeCallbackImpl implements NoticeCallback {
    public final NoticeStyleActivity activity;

    public NoticeCallbackImpl(NoticeStyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.finish();
    }
}
