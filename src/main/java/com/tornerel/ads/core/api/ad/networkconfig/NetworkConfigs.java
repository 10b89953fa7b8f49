package com.tornerel.ads.core.api.ad.networkconfig;

import com.tornerel.ads.core.api.TorneRelAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings objects for the networks, by their class: per ad, or for all ads through
 * TorneRelAds.getDefault().setGlobalNetworkConfigs.
 */
public class NetworkConfigs {
    private final Map<Class<?>, Object> configs = new HashMap<>();

    public NetworkConfigs(Object... configs) {
        for (Object config : configs) {
            this.configs.put(config.getClass(), config);
        }
    }

    public <C> C getNetworkConfig(Class<C> configClass) {
        return configClass.cast(configs.get(configClass));
    }

    /** This set's config of the class, else the global one. */
    public <C> C getNetworkConfigOrGlobal(Class<C> configClass) {
        C config = getNetworkConfig(configClass);
        return config != null ? config : getGlobalNetworkConfig(configClass);
    }

    public static <C> C getGlobalNetworkConfig(Class<C> configClass) {
        NetworkConfigs global = TorneRelAds.getDefault().getGlobalNetworkConfigs();
        return global != null ? global.getNetworkConfig(configClass) : null;
    }
}
