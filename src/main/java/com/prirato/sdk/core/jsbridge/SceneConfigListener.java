/*
 * Parses the scene configuration returned by the config request and drives the rest of the scene
 * load. A non-empty, parseable body becomes an ActivityInfo, which is stored on the loader, and
 * the landing page and two script files are downloaded in the background. A blank activity ends
 * the load as a failure. Otherwise fission info is either filled with empty defaults or requested
 * through the loader, then config fields are copied into sceneData and finishLoad is called. Empty
 * or unparseable bodies and request failures go to the callback's loadFailed.
 */
package com.prirato.sdk.core.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.prirato.base.event.IntStat;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.common.FileDownloadTask;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.EntranceInfo;
import com.prirato.sdk.core.model.FissionInfo;
import com.prirato.sdk.core.model.SceneAdUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneConfigListener implements JsonRequestHelper.OnRequestListener {
    public final SceneLoadRunnable task;
    public SceneConfigListener(SceneLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void onFail(int code) {
        // The request failure code is appended to the message, so code 500 gives "2001:500".
        Logger.logDebug("SceneLoadImpl", "load rox failed and error code is " + code);
        task.callback.loadFailed(2000,
                "2001:" + code);

    }

    @Override
    public void onSuccess(String result) {
        Logger.logDebug("SceneLoadImpl", "fetch rox success inner and result is : " + result);
        // An empty or null body fails at once, before any parsing.
        if (TextUtils.isEmpty(result)) {
            task.callback.loadFailed(2000, String.valueOf(2009));
            return;
        }
        ActivityInfo activityInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                {
                    JSONObject scene_entrance_content;
                    JSONArray scene_adunits;
                    JSONObject fission;
                    JSONObject item;
                    // Fields are read with opt methods, so absent keys give empty strings, zero,
                    // false or null instead of exceptions. A body that is not a JSON object makes
                    // this block throw, which leaves activityInfo null.
                    JSONObject data = new JSONObject(result);
                    ActivityInfo info = new ActivityInfo();
                    data.optString("mAppEntranceId");
                    info.id = data.optString("activity_id");
                    // 屏蔽Activity
                    info.blankActivity = data.optBoolean("blank_activity");
                    info.sceneId = data.optString("scene_id");
                    info.sceneCode = data.optString("scene_code");
                    info.sceneEntranceId = data.optString("scene_entrance_id");
                    // Any nonzero app_interact value counts as interactive.
                    info.interActive = data.optInt("app_interact") != 0;
                    info.sceneKey = data.optString("scene_key");
                    // 入口信息
                    scene_entrance_content = data.optJSONObject("scene_entrance_content");
                    info.entranceInfo = EntranceInfo.fromJson(scene_entrance_content);
                    data.optInt("scene_entrance_type");
                    info.sceneLandingId = data.optString("scene_landing_id");
                    info.url = data.optString("scene_landing_h5");
                    data.optString("scene_landing_js");
                    info.sceneLandingVersion = data.optString("scene_landing_version");
                    info.sceneLandingParams = data.optString("scene_landing_params");

                    scene_adunits = data.optJSONArray("scene_adunits");
                    // adUnits stays unset when the array is missing.
                    if (scene_adunits != null) {
                        ArrayList<SceneAdUnit> units = new ArrayList<>();
                        try {
                            int len = scene_adunits.length();
                            for (int i = 0; i < len; i++) {
                                SceneAdUnit unit;
                                // An element that is not a JSON object throws here. The catch
                                // below stops the loop but keeps the units already added, so a bad
                                // entry truncates the list instead of failing the load.
                                item = (JSONObject) scene_adunits.get(i);
                                if (item == null) {
                                    unit = null;
                                } else {
                                    unit = new SceneAdUnit();
                                    item.optString("scene_adunit_id");
                                    unit.name = item.optString("scene_adunit_name");
                                    unit.id = item.optString("adunit_id");
                                    unit.type = item.optInt("ad_format");
                                    item.optInt("ad_origin");
                                    unit.layout = item.optString("layout");
                                    unit.preLoad = item.optInt("pre_load");
                                }
                                units.add(unit);
                            }
                        } catch (Exception ignored) {
                        }

                        info.adUnits = units;
                    }
                    // The raw fission object is kept on info alongside the parsed FissionInfo and
                    // is later copied into sceneData.
                    info.fission = data.optJSONObject("fission");
                    fission = info.fission;
                    FissionInfo fissionInfo;
                    if (fission == null) {
                        fissionInfo = null;
                    } else {
                        fissionInfo = new FissionInfo();
                        fissionInfo.shareId = fission.optString("activity_id");
                        fissionInfo.url = fission.optString("url");
                        fissionInfo.key = fission.optString("key");
                        fissionInfo.periodId = fission.optString("period_id");
                    }
                    info.fissionInfo = fissionInfo; // set fission info
                    info.startTime = SceneUtils.parseTime(data.optString("start_time"));
                    info.endTime = SceneUtils.parseTime(data.optString("end_time"));
                    info.customServices = data.optJSONObject("custom_services");
                    activityInfo = info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activityInfo != null) {
            Context context = task.loader.context;
            String url = activityInfo.url;
            try {
                List<String> localList = new ArrayList<String>();
                localList.add(url);
                // The two script paths sit next to the landing page. For a url of a/b/page.html,
                // the files are a/b/page.html, a/b/js/chunk-vendors.js and a/b/index.js. A url
                // without a slash, including an empty one, makes substring throw; the catch
                // handles it, so nothing is downloaded and loading goes on.
                int index = url.lastIndexOf("/");
                String indexJS = url.substring(0, index) + "/index.js";
                String vendorsJS = url.substring(0, index) + "/js/chunk-vendors.js";
                localList.add(vendorsJS);
                localList.add(indexJS);
                for (String path : localList) {
                    // Each file gets its own thread, and loading continues without waiting for
                    // these downloads.
                    FileDownloadTask task = new FileDownloadTask(context, path);
                    new Thread(task).start();
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // This must be set before the blank check, which reads activityInfo from the loader,
            // and before the fission request, since FissionInfoListener reports with
            // loader.activityInfo.
            task.loader.activityInfo = activityInfo;
            task.loader.activityId = task.loader.activityInfo.id;
            // The success event is reported only when the config carries an activity id.
            if (!TextUtils.isEmpty(task.loader.activityId)) {
                // 上报成功获取平台活动配置
                IntStat.reportEvent(1014, "ox_sdk_fetch_activity_config_success", "",
                        SceneUtils.buildReportParams(task.loader.sceneKey, task.loader.activityInfo));
            }

            //如果屏蔽了界面，就直接上报错误信息然后返回
            if (task.loader.activityInfo.blankActivity) {
                // 上报出错
                Logger.logDebug("SceneLoadImpl", "blank activity");
                // A blank activity stops here, so sceneData is not filled and finishLoad is not
                // called.
                task.callback.loadFailed(2000, String.valueOf(2009));
                // 上报屏蔽
                IntStat.reportEvent(1013, "ox_sdk_scene_blank_activity", "",
                        SceneUtils.buildReportParams(task.loader.sceneKey, task.loader.activityInfo));
                return;
            }
            FissionInfo fissionInfo = activityInfo.fissionInfo;

            // Without a fission url, no further request is made, so fission, reward, ad and share
            // info are all set to empty objects and marked loaded.
            if (fissionInfo == null || TextUtils.isEmpty(fissionInfo.url)) {
                Logger.logDebug("SceneLoadImpl", "no fission info and set default fission info");
                task.loader.sceneData.fissionInfo = new JSONObject();
                task.loader.sceneData.fissionInfoLoaded = true;

                task.loader.sceneData.rewardInfo =  new JSONObject();
                task.loader.sceneData.rewardInfoLoaded = true;

                task.loader.sceneData.adInfo = new JSONObject();
                task.loader.sceneData.adInfoLoaded = true;

                task.loader.sceneData.shareInfo = new JSONObject();
                task.loader.sceneData.shareInfoLoaded = true;

            } else {
                Logger.logDebug("SceneLoadImpl", "Has fission info and begin to load fission info");
                // Otherwise the fission url, share id, period id and key go to the loader to
                // request the fission data, while the config fields below are copied straight
                // away.
                task.loader.loadFissionInfo(fissionInfo.url, fissionInfo.shareId, fissionInfo.periodId, fissionInfo.key);
            }

            task.loader.sceneData.startTime = activityInfo.startTime;
            task.loader.sceneData.endTime = activityInfo.endTime;
            task.loader.sceneData.activityId = activityInfo.id;
            task.loader.sceneData.landingParams = activityInfo.sceneLandingParams;
            task.loader.sceneData.fission = activityInfo.fission;
            // configLoaded is set together with the copied fields, before finishLoad is called
            // below.
            task.loader.sceneData.configLoaded = true;
            task.loader.sceneData.customServices = activityInfo.customServices;

            task.loader.finishLoad();
        } else {
            Logger.logDebug("SceneLoadImpl", "parse rox activity config error");
            // A body that could not be parsed ends the load through the callback, and nothing is
            // stored on the loader.
            task.callback.loadFailed(2000, String.valueOf(2002));
        }
    }
}
