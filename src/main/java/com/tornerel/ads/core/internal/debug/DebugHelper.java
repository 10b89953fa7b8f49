package com.tornerel.ads.core.internal.debug;

/** What the debug page shows of the SDK: the app id it was started with. */
public class DebugHelper {
    private static final DebugHelper INSTANCE = new DebugHelper();
    private String appId;

    public static DebugHelper getInstance() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
