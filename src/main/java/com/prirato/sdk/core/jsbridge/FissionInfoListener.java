/*
 * Handles the response of the fission-info request for one scene load. Whatever the outcome, it
 * stores a JSON object in the loader's sceneData, marks fission info as loaded, reports the result
 * with the fission activity id, and then calls the loader's finishLoad.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.util.SceneUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FissionInfoListener implements JsonRequestHelper.OnRequestListener {
    public final SceneLoader loader;
    public final String fissionActivityId;

    public FissionInfoListener(SceneLoader loader, String fissionActivityId) {
        this.loader = loader;
        this.fissionActivityId = fissionActivityId;
    }

    @Override
    public void onFail(int code) {
        // An empty object, not null, is stored so readers of fissionInfo always get a usable
        // value, and the loaded flag is set before finishLoad is called.
        loader.sceneData.fissionInfo = new JSONObject();
        loader.sceneData.fissionInfoLoaded = true;

        HashMap<String, Object> params = new HashMap<>();
        params.put("fission_activity_id", fissionActivityId);
        params.put("code", code);
        SceneUtils.reportFailure(loader.sceneKey, loader.activityInfo, params);
        loader.finishLoad();
    }

    @Override
    public void onSuccess(String result) {
        Logger.logDebug("SceneLoadImpl", "the result for activity info is " + result);
        try {
            JSONObject content = new JSONObject(result);
            int code = content.optInt("code");
            HashMap<String, Object> params = new HashMap<>();
            params.put("fission_activity_id", fissionActivityId);
            // A code of 0 counts as success, and optInt also returns 0 when the field is absent.
            // Any other code adds msg and code to the failure report, but the body is still stored
            // as the fission info.
            if (code == 0) {
                SceneUtils.reportSuccess(loader.sceneKey, loader.activityInfo, params);
            } else {
                params.put("msg", content.optString("msg"));
                params.put("code", code);
                SceneUtils.reportFailure(loader.sceneKey, loader.activityInfo, params);
            }
            loader.sceneData.fissionInfo = content;
            loader.sceneData.fissionInfoLoaded = true;
        } catch (JSONException ignore) {
            ignore.printStackTrace();
            loader.sceneData.fissionInfo = new JSONObject();
            loader.sceneData.fissionInfoLoaded = true;
        }
        loader.finishLoad();
    }
}
