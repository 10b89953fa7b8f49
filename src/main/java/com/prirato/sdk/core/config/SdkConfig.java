package com.prirato.sdk.core.config;

import com.prirato.sdk.core.jsbridge.WeChatBindCallback;

/**
 * The app's settings for the pages: their language and country (the device's when unset), and
 * the app's WeChat bind and fission counter handlers.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    /** The app's WeChat login, which binds the user's WeChat for the page. */
    public interface WeChatHandler {
        void registerWeChat(WeChatBindCallback callback);
    }

    /** The app's counters of fission invites, which the page updates. */
    public interface FissionInfoUpdater {
        void updateInfo(int type, String title, int count);
    }

    public WeChatHandler weChatHandler;
    public FissionInfoUpdater fissionInfoUpdater;
    private String language;
    private String country;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
