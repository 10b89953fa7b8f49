/*
 * Starts a scene load by sending the config request. It reports the entrance-request event, then
 * sends the loader's request body with the platform headers to the host url from CommonHelper,
 * with a SceneConfigListener bound to this runnable.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper.OnRequestListener;
import com.prirato.sdk.core.common.EventReporter;
import com.prirato.sdk.core.scene.SceneLoadCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SceneLoadRunnable implements Runnable {
    public final SceneLoadCallback callback;
    public final SceneLoader loader;

    public SceneLoadRunnable(SceneLoader loader, SceneLoadCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventReporter.reportEvent(loader.context, "ox_sdk_scene_entrance_request", "", loader.sceneKey);
        String url = CommonHelper.getROXHostUrl(loader.context);
        HashMap<String, String> headers = HttpUtils.generatePriraToHeader();
        JSONObject jsonObject = loader.buildRequestParams(loader.context);
        // The listener holds this runnable so it can reach both the loader and the callback when
        // the response arrives.
        OnRequestListener requestListener = new SceneConfigListener(this);

        loader.request(url, headers, jsonObject, requestListener);
    }
}
