/*
 * Process-wide registry keyed by MoPub ad unit id, with one load listener and one show listener
 * per unit. A second add for the same unit replaces the first. A get for a unit that was never
 * added returns null.
 */
package com.tradplus.ads.mopub;

import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

import java.util.HashMap;
import java.util.Map;

/** MoPub's rewarded ads call back by unit: this keeps each unit's load and show listeners. */
public class MopubInterstitialCallbackRouter {
    private static final MopubInterstitialCallbackRouter INSTANCE = new MopubInterstitialCallbackRouter();
    /**
     * Both maps are read and written only inside synchronized methods of this single instance.
     */
    private final Map<String, TPLoadAdapterListener> listeners = new HashMap<>();
    private final Map<String, TPShowAdapterListener> showListeners = new HashMap<>();

    public static MopubInterstitialCallbackRouter getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String adUnitId, TPLoadAdapterListener listener) {
        listeners.put(adUnitId, listener);
    }

    public synchronized TPLoadAdapterListener getListener(String adUnitId) {
        return listeners.get(adUnitId);
    }

    public synchronized void addShowListener(String adUnitId, TPShowAdapterListener listener) {
        showListeners.put(adUnitId, listener);
    }

    public synchronized TPShowAdapterListener getShowListener(String adUnitId) {
        return showListeners.get(adUnitId);
    }
}
