package com.prirato.base.config;

import com.prirato.base.util.PreferenceStore;

/**
 * The settings that the server's remote config stores (endpoint addresses and domains), kept apart
 * from the SDK's other local values.
 */
public class ConfigCenter extends PreferenceStore {
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    private ConfigCenter() {
        super("rox_config_");
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }
}
