package com.obtador.ads.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The app an ad promotes, with the trackers of its download, install and first start. */
public final class AppInfo implements Serializable {
    public String name;
    public String bundle;
    public String version;
    public int downloadCount;
    public float score;
    public int commentCount;
    public ArrayList<String> downloadStartTrackers;
    public ArrayList<String> downloadSuccessTrackers;
    public ArrayList<String> installStartTrackers;
    public ArrayList<String> installSuccessTrackers;
    public ArrayList<String> activeTrackers;
}
