/*
 * Measures how long an ad screen stays up, using the SDK's settings file to store the start times.
 * When a listed ad activity resumes, both start times and its class name are written. When it
 * pauses and is finishing, the seconds since the br start go to interruptBRTimer. A pause without
 * finishing sends the seconds since the ec start to interruptECTimer. Activities not in the list
 * are ignored in both callbacks.
 */
package we.studio.embed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Times the ad activities of {@link EmbedConstant#filterActivities}: from the moment one comes to
 * the front, leaving it for another screen (a click) ends the early-click timer, and closing it
 * ends the show-duration timer.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static boolean isAdActivity(Activity activity) {
        // Matches the exact runtime class name, so a subclass of a listed activity is not counted.
        return EmbedConstant.filterActivities.contains(activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isAdActivity(activity)) {
            return;
        }
        long now = System.currentTimeMillis();
        String name = activity.getClass().getName();
        // Each resume overwrites both start times, so coming back to the ad after leaving it
        // restarts the count rather than adding to it.
        EmbedSPUtil.put("last_start_time_ec", now);
        EmbedSPUtil.put("last_start_time_br", now);
        EmbedSPUtil.put("ad_ec_activity", name);
        EmbedSPUtil.put("ad_br_activity", name);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isAdActivity(activity)) {
            return;
        }
        Application context = activity.getApplication();
        // isFinishing tells a close apart from leaving for another screen, and only one of the two
        // timers is ended per pause.
        if (activity.isFinishing()) {
            EmbedImpl.interruptBRTimer(context, secondsSince("last_start_time_br"));
        } else {
            EmbedImpl.interruptECTimer(context, secondsSince("last_start_time_ec"));
        }
    }

    private static long secondsSince(String key) {
        // With no stored start, or no context before init, the default is now, which gives 0
        // seconds. Example: a start stored 12500 ms ago gives 12500 / 1000 = 12.
        long start = (Long) EmbedSPUtil.get(key, System.currentTimeMillis());
        return (System.currentTimeMillis() - start) / 1000;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
