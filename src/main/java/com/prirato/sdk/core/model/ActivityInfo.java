/*
 * Holds a scene's activity config from the server in public fields that other code fills; adUnits
 * starts as an empty list, not null, so its size can always be read.
 */
package com.prirato.sdk.core.model;

import org.json.JSONObject;

import java.util.ArrayList;

/** A scene's activity config from the server: the activity, its page, entry, ads and fission. */
public class ActivityInfo {
    public String id;
    public String url;
    public String startTime;
    public String endTime;
    public String label;
    public boolean interActive;
    public boolean blankActivity;
    public String sceneId;
    public String sceneCode;
    public String sceneEntranceId;
    public String sceneKey;
    public String sceneLandingId;
    public String sceneLandingVersion;
    public String sceneLandingParams;
    public EntranceInfo entranceInfo;
    public ArrayList<SceneAdUnit> adUnits = new ArrayList<>();
    public JSONObject fission;
    public JSONObject customServices;
    public FissionInfo fissionInfo;

    @Override
    public String toString() {
        // Gives a short summary of id, url, scene key, time range and the number of ad units; the
        // entry, fission and custom services are left out.
        return "ActivityInfo{id=" + id + ", url=" + url + ", scene=" + sceneKey + ", " + startTime + " .. " + endTime
                + ", adUnits=" + adUnits.size() + "}";
    }
}
