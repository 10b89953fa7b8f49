/*
 * Wraps an Activity as a WindowHolder, exposing it through a final public field.
 */
package com.prirato.sdk.core.impl;

import android.app.Activity;

import com.prirato.sdk.core.config.WindowHolder;

/** A page held by an Activity. */
public class ActivityWindowHolder implements WindowHolder {
    public final Activity activity;

    public ActivityWindowHolder(Activity activity) {
        this.activity = activity;
    }
}
