/*
 * Implements every LifecycleListener event as an empty method, so a subclass overrides only the
 * Activity events it needs and inherits no-ops for the rest.
 */
package com.tornerel.ads.core.api.ad.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * A LifecycleListener that does nothing: override the events you need.
 */
public class SimpleLifecycleListener implements LifecycleListener {
    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onStart(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onStop(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    /**
     * Returns nothing, so an override here cannot tell its caller whether the back press was
     * handled.
     */
    @Override
    public void onBackPressed(@NonNull Activity activity) {
    }
}
