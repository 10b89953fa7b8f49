/*
 * init reads six string resources by name into static fields, and each getter returns its field.
 * The getters ignore their Context argument, so they return empty strings until init has run.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;

/**
 * The app's keys for the SDK's ciphers, from its settings (res/values/settings.xml): config
 * requests, reward data and event uploads, each an AES key and iv.
 */
public class AppInfoUtil {
    /**
     * Each field starts empty and stays empty for any resource the app does not define.
     */
    private static String configKey = "";
    private static String configIv = "";
    private static String rewardKey = "";
    private static String rewardIv = "";
    private static String aesKey = "";
    private static String aesIv = "";

    public static void init(Context context) {
        configKey = setting(context, "tornerel_config_key");
        configIv = setting(context, "tornerel_config_iv");
        rewardKey = setting(context, "tornerel_reward_key");
        rewardIv = setting(context, "tornerel_reward_iv");
        aesKey = setting(context, "tornerel_event_key");
        aesIv = setting(context, "tornerel_event_iv");
    }

    private static String setting(Context context, String name) {
        // getIdentifier looks the name up at run time and returns 0 when the resource is missing;
        // that maps to "" here instead of throwing Resources.NotFoundException from getString.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The context is unused; the value comes from the most recent init.
     */
    public static String getConfigKey(Context context) {
        return configKey;
    }

    public static String getConfigIv(Context context) {
        return configIv;
    }

    public static String getRewardKey(Context context) {
        return rewardKey;
    }

    public static String getRewardIv(Context context) {
        return rewardIv;
    }

    public static String getAesKey(Context context) {
        return aesKey;
    }

    public static String getAesIv(Context context) {
        return aesIv;
    }
}
