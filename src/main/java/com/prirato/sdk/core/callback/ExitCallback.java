package com.prirato.sdk.core.callback;

/** Hears that the scene's page closed. */
public interface ExitCallback {
    void onExit();
}
