/*
 * Builds each endpoint on every call by appending a fixed path to the ROX host URL, so a changed
 * host takes effect at once. No separator is inserted between the host and the path.
 */
package com.prirato.sdk.core.interactive;

import android.content.Context;

import com.prirato.base.core.CommonHelper;

/** The interactive activity's endpoints on the ROX host. */
public class InterActiveURL {

    public static String getAppProfileUrl(Context context) {
        return CommonHelper.getROXHostUrl(context) + "interactive/profile";
    }

    public static String getFetchDailyTaskUrl(Context context) {
        return CommonHelper.getROXHostUrl(context) + "interactive/daily_tasks";
    }

    public static String getDailySubmitUrl(Context context) {
        return CommonHelper.getROXHostUrl(context) + "interactive/daily_submit";
    }

    public static String getSignCondition(Context context) {
        return CommonHelper.getROXHostUrl(context) + "interactive/sign_condition";
    }
}
