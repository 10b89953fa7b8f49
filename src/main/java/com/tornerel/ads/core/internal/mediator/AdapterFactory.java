/*
 * Creates an adapter by reflection. It loads the class the line item names, calls its (Context,
 * ILineItem) constructor and casts the result to the expected adapter type. For AbstractAd
 * subclasses it also hands over the ad config, using a new default AdConfig where none was given,
 * and the network configs. Every failure is caught and returned as an INTERNAL_ERROR in the
 * result, never thrown: an empty name, a missing class or constructor, a failed cast, or an Error.
 */
package com.tornerel.ads.core.internal.mediator;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.ad.config.AdConfig;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.base.AbstractAd;
import com.tornerel.ads.core.internal.base.AdBase;

/**
 * Creates a line item's adapter: the class the line item's network names, built with the ad's
 * context (the player Activity) and the line item, and given the ad's settings.
 */
public class AdapterFactory<T extends AdBase> {

    /**
     * Holds the adapter or the error; a failure after the cast, while the configs are being set,
     * leaves both fields set.
     */
    public static class AdapterResult<T> {
        public T adapter;
        public AdError error;
    }

    private final Context context;
    private final Class<T> adapterType;
    private final AdConfig adConfig;
    private final NetworkConfigs networkConfigs;

    public AdapterFactory(Context context, Class<T> adapterType, AdConfig adConfig, NetworkConfigs networkConfigs) {
        this.context = context;
        this.adapterType = adapterType;
        this.adConfig = adConfig;
        this.networkConfigs = networkConfigs;
    }

    public AdapterResult<T> create(LineItemConfig lineItem) {
        AdapterResult<T> result = new AdapterResult<>();
        String className = lineItem.getNetworkClassName();
        try {
            if (TextUtils.isEmpty(className)) {
                // A null or empty class name is routed into the same catch, so it is reported like
                // a missing class.
                throw new ClassNotFoundException("no adapter class");
            }
            // getConstructor finds only public constructors, so the adapter class needs a public
            // one taking exactly (Context, ILineItem); an exception inside that constructor
            // arrives wrapped in an InvocationTargetException.
            Object adapter = Class.forName(className).getConstructor(Context.class, ILineItem.class)
                    .newInstance(context, lineItem);
            // Class.cast throws ClassCastException when the built object is not a T, and the
            // adapter field then stays null.
            result.adapter = adapterType.cast(adapter);
            if (adapter instanceof AbstractAd) {
                ((AbstractAd) adapter).setAdConfig(adConfig != null ? adConfig : new AdConfig());
                ((AbstractAd) adapter).setNetworkConfigs(networkConfigs);
            }
        } catch (Exception | Error e) {
            // Error is caught too, so a NoClassDefFoundError from an adapter whose network library
            // is absent also becomes a returned error; the class name is null in the message when
            // none was set.
            result.error = AdError.INTERNAL_ERROR().appendError("Can't create adapter " + className + ": " + e)
                    .setLineItem(lineItem);
        }
        return result;
    }
}
