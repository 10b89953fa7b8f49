/*
 * Keeps one shared set of lifecycle listeners and fans each Activity callback out to all of them
 * in turn. Registration ignores null and duplicates. Each dispatch walks a snapshot of the set, so
 * a listener can add or remove listeners during a callback without a
 * ConcurrentModificationException; one added mid-dispatch misses that event. No loop catches
 * exceptions, so a listener that throws stops the rest from hearing that event.
 */
package com.tornerel.ads.core.internal.lifecycle;

import android.app.Activity;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the app's Activity events (fed by SdkCore) to the listeners that ads register.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Every add or remove copies the backing array, which suits a small set that is walked far
     * more often than it changes. Dispatch follows insertion order.
     */
    private final Set<LifecycleListener> listeners = new CopyOnWriteArraySet<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Same as addLifecycleListener, with the same null and duplicate handling.
     */
    public void addListener(LifecycleListener listener) {
        addLifecycleListener(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        // Removing null or a listener that was never added does nothing.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void onCreate(Activity activity) {
        // Each dispatch method below walks the set the same way, over the snapshot taken when the
        // loop starts.
        for (LifecycleListener listener : listeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy(activity);
        }
    }

    public void onBackPressed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onBackPressed(activity);
        }
    }
}
