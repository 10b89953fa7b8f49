package com.prirato.sdk.core.config;

/** What holds a scene's page on screen. */
public interface WindowHolder {
}
