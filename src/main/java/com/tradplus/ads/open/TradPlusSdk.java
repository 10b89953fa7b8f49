package com.tradplus.ads.open;

import android.content.Context;

import com.tradplus.ads.base.GlobalTradPlus;

/** The TradPlus SDK's start: the app's id, under which its units' configs are asked. */
public class TradPlusSdk {
    public static void initSdk(Context context, String appId) {
        GlobalTradPlus.getInstance().init(context, appId);
    }
}
