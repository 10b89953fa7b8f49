package com.prirato.sdk.core.scene;

import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.SceneData;

/**
 * A scene config load's result: success with the activity, failure, then complete. The loaders
 * that report a code and message, or the activity with its data, reach the same two results.
 */
public interface SceneLoadCallback {
    default void success(ActivityInfo info) {
    }

    default void failed(RichOXH5Error error) {
    }

    default void complete() {
    }

    default void loadFailed(int code, String msg) {
        failed(RichOXH5Error.fromCode(code, msg));
    }

    default void loadSuccess(ActivityInfo info, SceneData data) {
        success(info);
    }
}
