package com.tornerel.ads.core.api;

import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.framework.IFramework;

/**
 * The ad SDK's entry: getDefault() gives the one live SDK.
 */
public class TorneRelAds {
    private static SdkCore sdkCore;

    public static synchronized IFramework getDefault() {
        if (sdkCore == null) {
            sdkCore = new SdkCore();
        }
        return sdkCore;
    }
}
