package com.prirato.sdk.core.model;

/** Where a scene's fission (invite) data comes from: its share, URL, key and period. */
public class FissionInfo {
    public String shareId;
    public String url;
    public String key;
    public String periodId;
}
