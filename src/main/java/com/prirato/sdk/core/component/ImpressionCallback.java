package com.prirato.sdk.core.component;

/** Hears an entry view's impression (or that it is hidden). */
public interface ImpressionCallback {
    void onHide();

    void onImpression(boolean isImp);
}
