package com.prirato.sdk.core.model;

/**
 * An ad unit that a scene's page may show: the ad SDK's unit id and format (1 rewarded video),
 * the scene's name for it, its layout and whether it is preloaded.
 */
public class SceneAdUnit {
    public String id;
    public String name;
    public int type;
    public String layout;
    public int preLoad;
}
