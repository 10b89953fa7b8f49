/*
 * Shared base of the ad formats. loadAd asks ConfigRequest for the unit's config and posts the
 * answer to the main thread, where startWaterfall either builds a WaterfallMediator or hands the
 * existing one the new unit, then starts loading. The mediator's AdapterFactory lets the subclass
 * prepare each adapter it creates. The mediator reports unit events back to this object, which
 * forwards each one to the app's listener when one is set. destroy drops the mediator and the
 * listener, so a later loadAd starts from a fresh mediator.
 */
package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.config.AdConfig;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.base.AdBase;
import com.tornerel.ads.core.internal.listener.AdEventListener;
import com.tornerel.ads.core.internal.mediator.AdapterFactory;
import com.tornerel.ads.core.internal.mediator.WaterfallMediator;

/**
 * An ad unit of the app in one format: loadAd fetches the unit's config and runs its waterfall of
 * line items (the adapters that the line items' networks name, created with the ad's context), and
 * the unit's events reach the app's listener.
 */
abstract class MediatedAd<T extends AdBase, L extends AdListener> implements AdEventListener {
    final Context context;
    private final Class<T> adapterType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    String adUnitId;
    L listener;
    /**
     * adConfig and networkConfigs reach only the factory built with the first mediator, so
     * changing them later has no effect until destroy clears that mediator.
     */
    private AdConfig adConfig;
    private NetworkConfigs networkConfigs;
    WaterfallMediator<T> mediator;

    MediatedAd(Context context, Class<T> adapterType) {
        this.context = context;
        this.adapterType = adapterType;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setNetworkConfigs(NetworkConfigs networkConfigs) {
        this.networkConfigs = networkConfigs;
    }

    public void loadAd() {
        // An empty or null unit id fails at once with INVALID_REQUEST and an empty config id, and
        // no config is requested.
        if (TextUtils.isEmpty(adUnitId)) {
            onAdFailedToLoad("", AdError.INVALID_REQUEST().innerMessage("No AdUnit Id"));
            return;
        }
        ConfigRequest.getInstance().requestAdUnit(context, adUnitId, new ConfigRequest.AdUnitCallback() {
            @Override
            public void onResult(final AdUnit adUnit, final int code, final String msg, String flag) {
                // The post moves startWaterfall onto the main looper, whatever thread
                // ConfigRequest answers on.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startWaterfall(adUnit, code, msg);
                    }
                });
            }
        });
    }

    private void startWaterfall(AdUnit adUnit, int code, String msg) {
        if (adUnit == null) {
            // A null unit means no config was obtained; the code and message are folded into a
            // NETWORK_ERROR, e.g. code 500 with msg timeout gives "AdUnit config 500: timeout".
            onAdFailedToLoad("", AdError.NETWORK_ERROR().innerMessage("AdUnit config " + code + ": " + msg));
            return;
        }
        // Only the first config builds the mediator; later loads hand the existing one the new
        // unit, so its filter, factory and listener stay as first chosen.
        if (mediator == null) {
            mediator = new WaterfallMediator<>(adUnit, TorneRelAds.getDefault().getLineItemFilter(),
                    new AdapterFactory<T>(context, adapterType, adConfig, networkConfigs) {
                        @Override
                        public AdapterResult<T> create(LineItemConfig lineItem) {
                            // The base factory may return no adapter; prepare runs only on a real
                            // one, and the result goes back unchanged either way.
                            AdapterResult<T> result = super.create(lineItem);
                            if (result.adapter != null) {
                                prepare(result.adapter);
                            }
                            return result;
                        }
                    });
            mediator.setUnitListener(this);
        } else {
            mediator.collectAds(adUnit);
        }
        mediator.startLoading();
    }

    /** Gives a new line item adapter the format's own settings. */
    void prepare(T adapter) {
    }

    public boolean isReady() {
        // True only while a mediator exists and has a ready ad, so it is false before the first
        // config arrives and after destroy.
        return mediator != null && mediator.getReadyAd() != null;
    }

    T readyAd() {
        return mediator == null ? null : mediator.getReadyAd();
    }

    public void destroy() {
        if (mediator != null) {
            mediator.destroy();
            mediator = null;
        }
        listener = null;
    }

    @Override
    public void onAdLoaded(String configId) {
        // Each forwarder checks for a listener, so events before setAdListener or after destroy
        // are dropped; the configId is not passed on.
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(String configId, AdError adError) {
        if (listener != null) {
            listener.onAdFailedToLoad(adError);
        }
    }

    @Override
    public void onAdShown(String configId) {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void onAdClicked(String configId) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdClosed(String configId) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onFeedAdShown(String configId, Feed feed) {
        onAdShown(configId);
    }

    @Override
    public void onFeedAdClicked(String configId, Feed feed) {
        onAdClicked(configId);
    }

    @Override
    public void onFeedAdClosed(String configId, Feed feed) {
        onAdClosed(configId);
    }
}
