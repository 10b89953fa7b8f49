package com.prirato.sdk.core.jsbridge;

import android.content.Context;

import com.prirato.sdk.core.helper.AdManager;
import com.prirato.sdk.core.model.SceneAdUnit;

import org.json.JSONObject;

import java.util.ArrayList;

/** Finds a page's ad unit by its name, and shows it full screen with the page hearing its events. */
public class AdUnitManager {
    private static final AdUnitManager INSTANCE = new AdUnitManager();

    public static AdUnitManager getInstance() {
        return INSTANCE;
    }

    public SceneAdUnit findAdUnit(String key, ArrayList<SceneAdUnit> units) {
        if (units != null && key != null) {
            for (SceneAdUnit unit : units) {
                if (unit != null && key.equals(unit.name)) {
                    return unit;
                }
            }
        }
        return null;
    }

    /** Shows the unit; when it can't, the page hears at once that it can't reward. */
    public void showFullScreen(Context context, JsHandlerImpl bridge, String key, ArrayList<SceneAdUnit> units, JSONObject params) {
        JsFullScreenAdListener listener = new JsFullScreenAdListener(context, bridge, key, units);
        SceneAdUnit unit = findAdUnit(key, units);
        if (unit == null || AdManager.getInstance().show(context, unit.id, unit.type, params, listener) != 1) {
            bridge.triggerRewardStatus(key, 0);
        }
    }
}
