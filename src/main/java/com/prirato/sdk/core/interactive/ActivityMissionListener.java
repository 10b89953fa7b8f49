package com.prirato.sdk.core.interactive;

/** The app's side of an activity mission: its state for a condition type. */
public interface ActivityMissionListener {
    void update(int conditionType, MissionInfo info);
}
