package com.prirato.sdk.core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.SceneData;
import com.prirato.sdk.core.scene.SceneLoadCallback;
import com.prirato.sdk.core.util.SceneUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one scene entry's activity config (sent by SceneLoadRunnable, parsed by
 * SceneConfigListener) and the fission info it names, into the scene's data. Once all of it is
 * there, the callback hears success on the main thread and complete off it.
 */
public class SceneLoader {
    public final Context context;
    public final String sceneKey;
    public final SceneData sceneData;
    public ActivityInfo activityInfo;
    public String activityId;
    public SceneLoadCallback loadCallback;
    public final LocalConfig localConfig = new LocalConfig();
    private boolean finished;

    /** What the device keeps for the scene: the user's country code. */
    public class LocalConfig {
        public void load() {
            sceneData.notifyUpdate();
        }
    }

    public SceneLoader(Context context, String appEntryId) {
        this.context = context;
        this.sceneKey = appEntryId;
        this.sceneData = new SceneData(context);
    }

    /**
     * Readies the config request for the country code now known. The request itself goes out
     * from SceneLoadRunnable, once.
     */
    public void fetchConfig() {
        Logger.logDebug("SceneLoader", "fetch config for " + sceneKey + ", country " + sceneData.countryCode);
    }

    /** The base params with the entry and the user's country code. */
    public JSONObject buildRequestParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, Object> param : CommonHelper.generateBaseParams(context).entrySet()) {
                params.putOpt(param.getKey(), param.getValue());
            }
            params.put("scene_key", sceneKey);
            params.put("country_code", sceneData.countryCode == null ? "" : sceneData.countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public void request(String url, HashMap<String, String> headers, JSONObject body, JsonRequestHelper.OnRequestListener listener) {
        HashMap<String, String> postHeaders = HttpUtils.generatePriraToPostHeader();
        postHeaders.putAll(headers);
        JsonRequestHelper.post(url, postHeaders, body.toString(), listener);
    }

    /** Fetches the fission info of the activity (a signed GET); reward, ad and share info come with it. */
    public void loadFissionInfo(final String url, final String shareId, final String periodId, final String key) {
        sceneData.rewardInfo = new JSONObject();
        sceneData.rewardInfoLoaded = true;
        sceneData.adInfo = new JSONObject();
        sceneData.adInfoLoaded = true;
        sceneData.shareInfo = new JSONObject();
        sceneData.shareInfoLoaded = true;
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("activity_id", shareId);
                params.put("period_id", periodId);
                params.put("user_id", PriraTo.getUserId());
                JsonRequestHelper.get(HttpUtils.generateGetUrl(url, null, SceneUtils.buildSignParams(context, params, key)),
                        HttpUtils.generatePriraToHeader(), new FissionInfoListener(SceneLoader.this, shareId));
            }
        });
    }

    /** Ends the load once the config and every info it waits for have arrived. */
    public synchronized void finishLoad() {
        if (finished || activityInfo == null || !sceneData.isComplete()) {
            return;
        }
        finished = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.success(activityInfo);
            }
        });
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                loadCallback.complete();
            }
        });
    }
}
