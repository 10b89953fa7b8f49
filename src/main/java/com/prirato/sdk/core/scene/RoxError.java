package com.prirato.sdk.core.scene;

/** Scene error codes beside those the load and render steps give. */
public class RoxError {
    /** The config load completed without an activity. */
    public static final int ERROR_EMPTY_ACTIVITY_CONFIG_INFO = 2010;
}
