package com.prirato.sdk.core.jsbridge;

import android.app.Activity;

import android.content.Context;

import com.prirato.sdk.core.helper.AdManager;
import com.prirato.sdk.core.model.SceneAdUnit;

import java.util.ArrayList;

/** Preloads a scene's rewarded video ad units, so the page can show one at once. */
public class RewardDispatcher {
    private static final RewardDispatcher INSTANCE = new RewardDispatcher();

    public static RewardDispatcher getInstance() {
        return INSTANCE;
    }

    public void preloadAd(Context context, Activity activity, String adUnitId, ArrayList<SceneAdUnit> units,
                          BaseAdListener listener) {
        AdManager.getInstance().preload(activity != null ? activity : context, adUnitId, AdManager.TYPE_REWARDED_VIDEO);
    }
}
