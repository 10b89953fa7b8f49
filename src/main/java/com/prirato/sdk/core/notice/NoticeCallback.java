package com.prirato.sdk.core.notice;

/** Hears that a dialog scene's notice page closed. */
public interface NoticeCallback {
    void onClose();
}
