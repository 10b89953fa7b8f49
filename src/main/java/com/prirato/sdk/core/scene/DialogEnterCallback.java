package com.prirato.sdk.core.scene;

/** The app's side of a dialog scene: the page's notice asks the app to log the user in. */
public interface DialogEnterCallback {
    void login();
}
