/*
 * Holds shared settings for the embed reporting code: status strings, report event names built on
 * a common prefix, analytics toggles, thresholds, time units and a list of ad activity class
 * names. Most static fields are mutable defaults that other code can overwrite. The threshold
 * getters prefer a string from RemoteConfigManager and fall back to the local defaults. The expiry
 * getters either return fixed multiples of the time unit or read an expiry value fetched from a
 * configured URL, and fetch it again when the saved refresh time is older than the refresh unit.
 */
package we.studio.embed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class EmbedConstant {

    static final String START = "start";
    static final String SUCCESS = "success";
    static final String FAILED = "failed";
    /**
     * Each REPORT_ name below is this prefix plus a suffix, so REPORT_EMBED is "r_embed".
     */
    static final String REPORT_EVENT_PREFIX = "r_";
    static final String REPORT_EMBED = REPORT_EVENT_PREFIX + "embed";
    static final String REPORT_FIREBASE = REPORT_EVENT_PREFIX + "firebase";
    static final String REPORT_APPSFLYER = REPORT_EVENT_PREFIX + "appsflyer";
    static final String REPORT_UMENG = REPORT_EVENT_PREFIX + "umeng";
    static final String REPORT_FACEBOOK = REPORT_EVENT_PREFIX + "facebook";
    static final String REPORT_GOEVENT = REPORT_EVENT_PREFIX + "goevent";
    static final String KEY_GET_BR_THRESHOLD = "g_br_threshold";
    static final String KEY_GET_EC_THRESHOLD = "g_ec_threshold";
    static final String ROOTED = "1";
    static final String NOT_ROOTED = "0";
    static final String SUCCESS_STATE = "1";
    static final String FAILED_STATE = "0";
    static final String IS_ROOTED = "1";

    /**
     * Fully qualified ad activity class names, filled once by the static block below; the list is
     * mutable and not synchronized.
     */
    static List<String> filterActivities = new ArrayList<>();
    static {
        filterActivities.add("com.google.android.gms.ads.AdActivity");
        filterActivities.add("com.applovin.adview.AppLovinInterstitialActivity");
        filterActivities.add("com.applovin.impl.adview.AppLovinOrientationAwareInterstitialActivity");
        filterActivities.add("com.applovin.sdk.AppLovinWebViewActivity");
        filterActivities.add("com.mopub.common.privacy.ConsentDialogActivity");
        filterActivities.add("com.mopub.common.MoPubBrowser");
        filterActivities.add("com.mopub.mobileads.MoPubActivity");
        filterActivities.add("com.mopub.mobileads.MraidActivity");
        filterActivities.add("com.mopub.mobileads.RewardedMraidActivity");
        filterActivities.add("com.mopub.mobileads.MraidVideoPlayerActivity");
        filterActivities.add("com.facebook.ads.AudienceNetworkActivity");
        filterActivities.add("com.facebook.ads.internal.ipc.RemoteANActivity");
        filterActivities.add("com.inmobi.rendering.InMobiAdActivity");
        filterActivities.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        filterActivities.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        filterActivities.add("com.brandio.ads.DioTranslucentActivity");
        filterActivities.add("com.adcolony.sdk.AdColonyInterstitialActivity");
    }
    //default setting
    static boolean ENABLE_DEBUG_MODE = false;
    static long REFRESH_CONFIG_TIME_UNIT = 3600;
    static long EVENT_EXPIRED_TIME_UNIT = 86400;
    //analytic sdks - default setting
    static boolean ENABLE_FIREBASE = false;
    static boolean ENABLE_APPSFLYER = false;
    static boolean ENABLE_UMENG = false;
    static boolean ENABLE_FACEBOOK = false;
    static boolean ENABLE_GOEVENT = true;
    //expired
    static boolean ENABLE_EVENT_EXPIRED = true;
    //white list, black list - default setting
    @Deprecated
    static boolean ENABLE_WHITE_LIST = false;
    @Deprecated
    static boolean ENABLE_BLACK_LIST = false;
    //br, ec threshold - default setting
    static long BR_THRESHOLD = 180;
    static long EC_THRESHOLD = 180;
    //expired
    static String EVENT_EXPIRED_CONFIG_URL = "";

    /**
     * In-memory copies of the values written by pullExpiredDate; eventExpiredDate stays 0 until a
     * pull succeeds.
     */
    static long refreshTime = 0;
    static long eventExpiredDate = 0;
    static long FIRST_INSTALL_TIMESTAMP = 0;
    /**
     * Ten minutes held as 10*60 = 600, returned unchanged by getEngagementSession.
     */
    private static final long ENGAGEMENT_SESSION = 10*60;

    /**
     * An empty or null remote value, or a non-numeric one such as "abc" whose
     * NumberFormatException is caught and logged, yields BR_THRESHOLD, 180 by default; "240"
     * yields 240.
     */
    static long getBRThreshold() {
        try {
            String threshold = RemoteConfigManager.getBRThreshold();
            if (!TextUtils.isEmpty(threshold)) {
                return Long.parseLong(threshold);
            }
        } catch (Exception e) {
            EmbedLog.e("can't get remote bounce rate threshold:" + e.getMessage());
        }
        return BR_THRESHOLD;
    }

    /**
     * Uses the same fallback rule as getBRThreshold, with the early click value and EC_THRESHOLD.
     */
    static long getECThreshold() {
        try {
            String threshold = RemoteConfigManager.getECThreshold();
            if (!TextUtils.isEmpty(threshold)) {
                return Long.parseLong(threshold);
            }
        } catch (Exception e) {
            EmbedLog.e("can't get remote early click threshold:" + e.getMessage());
        }
        return EC_THRESHOLD;
    }

    /**
     * Does nothing when no URL is set; otherwise expects a body shaped like {"data":{"v":...}} and
     * stores v and the current time both in the static fields and under the preference keys the
     * expiry getters read.
     */
    private static void pullExpiredDate() {
        EmbedLog.d("pullExpiredDate");
        if (!TextUtils.isEmpty(EVENT_EXPIRED_CONFIG_URL)) {
            EmbedClient.get(EVENT_EXPIRED_CONFIG_URL, new EmbedClient.ResponseHandler() {
                @Override
                void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String date = jsonObject.getJSONObject("data").getString("v");
                        // refreshTime is set before v is parsed, so a non-numeric v changes this
                        // field but leaves eventExpiredDate and the saved preferences as they
                        // were.
                        refreshTime = System.currentTimeMillis();
                        eventExpiredDate = Long.parseLong(date);
                        EmbedSPUtil.put("event_expired_date", Long.parseLong(date));
                        EmbedSPUtil.put("refresh_event_expired_date", refreshTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                void onFailure(int statusCode,  String responseString, Throwable throwable) {
                    super.onFailure(statusCode, responseString, throwable);
                }
            });
        }
    }

    /**
     * With ENABLE_EVENT_EXPIRED on, which is the default, this returns 2 * 86400 = 172800 without
     * any request; with it off and no URL it returns Long.MAX_VALUE.
     */
    static long getExpiredDateMillis() {
        if (ENABLE_EVENT_EXPIRED)
            return 2 * EVENT_EXPIRED_TIME_UNIT;

        if (TextUtils.isEmpty(EVENT_EXPIRED_CONFIG_URL))
            return Long.MAX_VALUE;
        try {
            // This local refreshTime hides the static field and comes from preferences; a missing
            // entry reads as 0, which makes the elapsed time huge, so the first call asks for a
            // pull.
            long refreshTime = (long) EmbedSPUtil.get("refresh_event_expired_date", 0L);
            // Elapsed seconds since the saved refresh; a refresh saved two hours ago gives 7200,
            // which exceeds 3600 and calls pullExpiredDate.
            long duration = Math.round((System.currentTimeMillis() - refreshTime) / 1000);
            if (duration > REFRESH_CONFIG_TIME_UNIT) pullExpiredDate();
            // Multiplies whatever eventExpiredDate holds at this point, so before any successful
            // pull the result is 0.
            return eventExpiredDate * EVENT_EXPIRED_TIME_UNIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Long.MAX_VALUE;

    }

    /**
     * Follows getExpiredDateMillis except that the enabled default is 4 * 86400 = 345600; the
     * remote branch returns the same value as that method.
     */
    static long getPriorityExpiredDateMillis() {
        if (ENABLE_EVENT_EXPIRED)
            return 4 * EVENT_EXPIRED_TIME_UNIT;
        if (TextUtils.isEmpty(EVENT_EXPIRED_CONFIG_URL))
            return Long.MAX_VALUE;
        try {
            long refreshTime = (long) EmbedSPUtil.get("refresh_event_expired_date", 0L);
            long duration = Math.round((System.currentTimeMillis() - refreshTime) / 1000);
            if (duration > REFRESH_CONFIG_TIME_UNIT) pullExpiredDate();
            return eventExpiredDate * EVENT_EXPIRED_TIME_UNIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Long.MAX_VALUE;
    }
    public static long getEngagementSession(){
        return ENGAGEMENT_SESSION;
    }
}
