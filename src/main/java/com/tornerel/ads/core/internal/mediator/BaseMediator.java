/*
 * Declares only abstract methods. Each mediator supplies its own loading, its ad-unit and ad-event
 * listeners, and the lookups of its adapters: by line item, one ready ad, all ready ads or all
 * adapters built.
 */
package com.tornerel.ads.core.internal.mediator;

import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.base.AdBase;
import com.tornerel.ads.core.internal.listener.AdEventListener;
import com.tornerel.ads.core.internal.listener.AdUnitListener;

import java.util.List;

/** Loads an ad unit's line items and hands out its ready ads. */
public abstract class BaseMediator<T extends AdBase> {

    public abstract boolean isRunning();

    public abstract void collectAds(AdUnit adUnit);

    public abstract void setUnitListener(AdUnitListener listener);

    public abstract void setAdListener(AdEventListener listener);

    public abstract void startLoading();

    public abstract T getAdapter(LineItemConfig lineItemConfig);

    public abstract T getReadyAd();

    public abstract List<T> getReadyAds();

    public abstract List<T> getAllAds();

    public abstract void destroy();
}
