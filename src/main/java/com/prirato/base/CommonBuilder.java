/*
 * Holds seven strings for init; each setter stores one and returns the same builder so calls
 * chain, and each getter reads it back.
 */
package com.prirato.base;

/**
 * The settings that {@link PriraTo#init} takes: the app's ids and the server's address.
 */
public class CommonBuilder {
    /**
     * Every field stays null until its setter runs; a repeated setter call overwrites the earlier
     * value.
     */
    private String appId;
    private String deviceId;
    private String appKey;
    private String url;
    /**
     * GameApplication sets only the app id, key, URL and device id, so these three stay null for
     * it.
     */
    private String platformId;
    private String channel;
    private String extendInfo;

    public CommonBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CommonBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public CommonBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public CommonBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public CommonBuilder setPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    public CommonBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public CommonBuilder setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUrl() {
        return url;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
