package com.prirato.sdk.core.scene;

import com.prirato.sdk.RichOXH5Error;

/** A scene's events for the app. */
public interface SceneListener {
    void onLoaded();

    void onLoadFailed(RichOXH5Error error);

    void onShown();

    void onClose();

    void onClick();
}
