package com.prirato.sdk.core.scene;

/** Hears that a native scene's info was updated. */
public interface NativeInfoUpdateCallback {
}
