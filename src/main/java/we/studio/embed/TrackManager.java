/*
 * Filters SDK analytics events and forwards them to EventIo and to several third-party analytics
 * libraries. sendEvent is the single entry point. It requires EmbedSDK.isInit and drops
 * blacklisted or remotely disabled events. It then merges stored event properties into the
 * parameter map and hands the event to EventIoHolder. Only after that does it apply install-age
 * expiry and whitelist checks before calling each enabled per-library sender. The three name lists
 * are static, shared by all callers, and only grow through the setters; each library sender
 * reaches its library by reflection, so an absent library only produces a log message.
 */
package we.studio.embed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * \~chinese
 * SDK 事件发送控制中心，用于全局控制发送到三方统计的事件。
 * <p>
 * 目前具备的了以下功能：
 * <p>
 * 1. 事件过期不发送到三方：当前时间与首次安装时间的间隔超过过期时间时，事件不再发送到三方。
 * <p>2. 事件黑名单：启用黑名单时，黑名单内的事件不再发送。
 * <p>3. 事件白名单：启用白名单时，只有白名单内的事件会发送到三方。
 * <p>4. 优先级白名单内的事件使用单独的过期时间。
 */
class TrackManager {
    /**
     * Names are matched exactly with List.contains in sendEvent, and the list is consulted only
     * while EmbedConstant.ENABLE_BLACK_LIST is set.
     */
    private static List<String> mBlacklist = new ArrayList<>(); // 事件黑名单
    private static List<String> mWhiteList = new ArrayList<>(); // 事件白名单
    /**
     * Names here are checked against getPriorityExpiredDateMillis instead of the normal expiry and
     * also pass the whitelist check; setWhitelist only guards it against null and never adds to
     * it.
     */
    private static List<String> mPriorityWhiteList = new ArrayList<>(); // 事件白名单，优先级高的事件

    static {
        // Matching is exact and case-sensitive, so every spelling a caller may send has to be
        // listed separately, as with the two next-day retention names below.
        mWhiteList.add("first_get_coin"); // 首次获得金币

        // 次日留存
        mWhiteList.add("day1_retention");
        mWhiteList.add("Day1 Retention");

        // 第 N 日留存
        mWhiteList.add("day1_remain");
        mWhiteList.add("day2_remain");
        mWhiteList.add("day3_remain");
        mWhiteList.add("day4_remain");
        mWhiteList.add("day5_remain");
        mWhiteList.add("day6_remain");
        mWhiteList.add("day7_remain");
        mWhiteList.add("day8_remain");
        mWhiteList.add("day9_remain");
        mWhiteList.add("day10_remain");
        mWhiteList.add("day11_remain");
        mWhiteList.add("day12_remain");
        mWhiteList.add("day13_remain");
        mWhiteList.add("day14_remain");
        mWhiteList.add("day15_remain");
        mWhiteList.add("day16_remain");
        mWhiteList.add("day17_remain");
        mWhiteList.add("day18_remain");
        mWhiteList.add("day19_remain");
        mWhiteList.add("day20_remain");
        mWhiteList.add("day21_remain");
        mWhiteList.add("day22_remain");
        mWhiteList.add("day23_remain");
        mWhiteList.add("day24_remain");
        mWhiteList.add("day25_remain");
        mWhiteList.add("day26_remain");
        mWhiteList.add("day27_remain");
        mWhiteList.add("day28_remain");
        mWhiteList.add("day29_remain");
        mWhiteList.add("day30_remain");
    }

    /**
     * \~chinese
     * 设置事件黑名单。
     * <p>
     * 当需要将某个事件加入黑名单时，data 添加即可；启用黑名单时，加入的事件不再发送。
     *
     * @param data {@link List}<{@link String}>
     */
    public static void setBlacklist(List<String> data) {
        // Appends rather than replaces: repeated calls accumulate, duplicates are kept, and a null
        // data leaves the list unchanged.
        if (mBlacklist == null) {
            mBlacklist = new ArrayList<String>();
        }

        if (data != null) {
            mBlacklist.addAll(data);
        }
    }

    /**
     * \~chinese
     * 设置事件白名单。
     * <p>
     * 启用白名单时，只有白名单内的事件会被发送到三方统计中，data 添加即可。
     *
     * @param data {@link List}<{@link String}>
     */
    public static void setWhitelist(List<String> data) {
        if (mWhiteList == null) {
            mWhiteList = new ArrayList<String>();
        }

        // Only the null guard touches the priority list here; data goes into the ordinary
        // whitelist alone.
        if (mPriorityWhiteList == null) {
            mPriorityWhiteList = new ArrayList<String>();
        }

        if (data != null) {
            mWhiteList.addAll(data);
        }
    }


    static void sendEvent(Context context, String eventName, Map<String, String> map) {
        // Nothing is sent anywhere, EventIo included, until the SDK reports itself initialised.
        if (!EmbedSDK.isInit) {
            EmbedLog.d("Embed SDK is not init");
            return;
        }

        if (EmbedConstant.ENABLE_BLACK_LIST) {
            if ((mBlacklist != null) && (mBlacklist.contains(eventName))) {
                EmbedLog.d("stop send event [" + eventName + "]: cause event is in blacklist!");
                return;
            }
        }

        // Remote config can silence single events; this check comes before the EventIo send, so a
        // suppressed event reaches no destination at all.
        if (RemoteConfigManager.disableReportEvent(eventName)) {
            //拦截上报事件
            return;
        }

        // A null map is replaced so stored properties can be merged in; a non-null caller map is
        // modified in place and keeps the added entries afterwards.
        if (map == null) {
            map = new HashMap<String, String>();
        }

        // A failure while reading stored properties is swallowed, and the event continues with
        // whatever entries were merged before it.
        try {
            Map<String, ?> eventProperties = EventSPUtil.getAll();
            if (eventProperties != null && !eventProperties.isEmpty()) {
                Set<? extends Map.Entry<String, ?>> entrySet = eventProperties.entrySet();
                for (Map.Entry<String, ?> entry : entrySet) {
                    // Stored properties never overwrite a key the caller already set: caller
                    // level=5 plus stored level=3 and channel=x yields level=5, channel=x. Values
                    // are converted with toString.
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null && !map.containsKey(entry.getKey())) {
                        EmbedLog.d("EventProperty-->" + entry.getKey() + ": " + entry.getValue().toString());
                        map.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        } catch (Exception e) {

        }

        // EventIo receives the event here, before the expiry and whitelist checks, so those checks
        // only limit the reflected libraries below.
        sendEventIO(eventName, map);
        long expiredAt = EmbedConstant.getExpiredDateMillis();
        if (mPriorityWhiteList.contains(eventName)) {
            // Elapsed whole seconds since install are compared to the limit: installed 90,500 ms
            // ago gives diffTime / 1000 = 90 (integer division, so Math.round changes nothing),
            // and with a limit of 86 the event stops here.
            long diffTime = System.currentTimeMillis() - EmbedConstant.FIRST_INSTALL_TIMESTAMP;
            if (Math.round(diffTime / 1000) > EmbedConstant.getPriorityExpiredDateMillis()) {
                EmbedLog.d("stop send event [" + eventName + "]: cause event is expired!");
                return;
            }
        } else {
            // The same whole-second comparison as above, against the ordinary limit from
            // getExpiredDateMillis.
            long diffTime = System.currentTimeMillis() - EmbedConstant.FIRST_INSTALL_TIMESTAMP;
            if ((Math.round(diffTime / 1000) > expiredAt)) {
                EmbedLog.d("stop send event [" + eventName + "]: cause event is expired!");
                return;
            }
        }

        if (EmbedConstant.ENABLE_WHITE_LIST) {
            // An event is dropped only when it is in neither list: with whitelisting on,
            // day3_remain passes while a name such as level_up stops here.
            if ((mWhiteList != null && !mWhiteList.contains(eventName) && mPriorityWhiteList != null && !mPriorityWhiteList.contains(eventName))) {
                EmbedLog.d("stop send event [" + eventName + "]: cause event is not in whitelist!");
                return;
            }
        }

        // Every enabled library gets the same merged map; each sender builds its own copy and
        // skips entries whose key or value is empty.
        if (EmbedConstant.ENABLE_APPSFLYER) {
            sendAppsFlyerEvent(context, eventName, map);
        }

        if (EmbedConstant.ENABLE_UMENG) {
            sendUmengEvent(context, eventName, map);
        }

        if (EmbedConstant.ENABLE_FACEBOOK) {
            sendFacebookEvent(context, eventName, map);
        }

        if (EmbedConstant.ENABLE_FIREBASE) {
            sendFireBaseEvent(context, eventName, map);
        }
    }


    private static void sendAppsFlyerEvent(Context context, String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendAppsFlyerEvent Analytics:" + eventName);

        Map<String, Object> params = new HashMap<String, Object>();
        String errorMsg = null;

        // Empty values are dropped here rather than sent as empty strings.
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    EmbedLog.d(entry.getKey() + ": " + entry.getValue());
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        try {
            // getInstance is static, so it is invoked with a null receiver. A missing class and a
            // linkage Error both end in the single verbose log below.
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object objInstance = getInstanceMethod.invoke(null);

            Method trackEventMethod = getAppsFlyerEventMethod(clazz);
            // A null method means neither known signature exists, and the event is then skipped
            // without any log line.
            if (trackEventMethod != null) {
                trackEventMethod.invoke(objInstance, context, eventName, params);
            }
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl sendAppsFlyerEvent error : " + errorMsg);
        }
    }

    /**
     * Looks up trackEvent(Context, String, Map) first and falls back to logEvent with the same
     * parameters, so either API variant of the library works. Returns null when neither is a
     * public method of the class, and lookup failures are printed as stack traces rather than
     * through EmbedLog.
     */
    private static Method getAppsFlyerEventMethod(Class<?> clazz) {
        Method trackEventMethod = null;
        try {
            trackEventMethod = clazz.getMethod("trackEvent", Context.class, String.class, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        if (trackEventMethod == null) {
            try {
                trackEventMethod = clazz.getMethod("logEvent", Context.class, String.class, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }

        return trackEventMethod;
    }

    private static void sendUmengEvent(Context context, String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendUmengEvent Analytics:" + eventName);

        Map<String, String> params = new HashMap<String, String>();
        String errorMsg = null;

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // getDeclaredMethod only sees methods declared on that class itself; onEvent is static, so
        // it is called with a null receiver and a String-to-String map.
        try {
            //获取Class  
            Class<?> clazz = Class.forName("com.umeng.analytics.MobclickAgent");
            //获取onEvent方法
            Method method = clazz.getDeclaredMethod("onEvent", Context.class, String.class, Map.class);
            method.invoke(null, context, eventName, params);
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl sendUmengEvent error : " + errorMsg);
        }
    }

    private static void sendFireBaseEvent(Context context, String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendFireBaseEvent Analytics:" + eventName);

        // Parameters travel as string extras in a Bundle because the reflected logEvent takes a
        // String and a Bundle.
        Bundle params = new Bundle();
        String errorMsg = null;

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        try {
            // getInstance takes the Context, so the instance is fetched again on every event
            // rather than cached.
            Class<?> clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            //获取getInstance方法
            Method getInstanceMethod = clazz.getMethod("getInstance", Context.class);
            //调用getInstance静态方法
            Object objInstance = getInstanceMethod.invoke(null, context);

            Method trackEventMethod = clazz.getMethod("logEvent", String.class, Bundle.class);
            //调用logEvent方法  
            trackEventMethod.invoke(objInstance, eventName, params);
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl sendFireBaseEvent error : " + errorMsg);
        }
    }

    private static void sendFacebookEvent(Context context, String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendFacebookEvent Analytics:" + eventName);
        String errorMsg = null;
        Object objInstance = null;

        try {
            // A new logger is created on each call; if that fails, the event is dropped before any
            // Bundle is built.
            Class<?> clazz = Class.forName("com.facebook.appevents.AppEventsLogger");
            Method newLogger = clazz.getMethod("newLogger", Context.class);
            //调用newLogger静态方法
            objInstance = newLogger.invoke(null, context);
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        // This message carries the init label because at this point errorMsg can only come from
        // creating the logger.
        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl initFacebook error : " + errorMsg);
        }

        if (objInstance == null) {
            return;
        }

        Bundle params = new Bundle();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        // errorMsg is still null on reaching this block, because any earlier error leaves
        // objInstance null and returns above. The class is looked up again here.
        try {
            Class<?> clazz = Class.forName("com.facebook.appevents.AppEventsLogger");
            Method trackEventMethod = clazz.getMethod("logEvent", String.class, Bundle.class);
            //调用logEvent方法  
            trackEventMethod.invoke(objInstance, eventName, params);
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl sendFacebookEvent error : " + errorMsg);
        }
    }

    private static void sendGoEventLib(Context context, String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendGoEventLib Analytics:" + eventName);

        Map<String, String> params = new HashMap<String, String>();
        String errorMsg = null;

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    EmbedLog.d(entry.getKey() + ": " + entry.getValue());
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        try {
            Class<?> clazz = Class.forName("com.headspring.goevent.GoEventLib");
            Method getInstance = clazz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method trackEvent = clazz.getMethod("trackEvent", Context.class, String.class, Map.class);
            trackEvent.invoke(instance, context, eventName, params);
        } catch (Exception e) {
            errorMsg = String.valueOf(e);
        } catch (Error e) {
            errorMsg = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            EmbedLog.v("EmbedImpl sendGoEventLib error : " + errorMsg);
        }
    }

    /**
     * Skips entries with an empty key or value and logs each kept pair. EventIoHolder is called
     * directly rather than through reflection, and with no try block any failure here propagates
     * to the caller of sendEvent.
     */
    private static void sendEventIO(String eventName, Map<String, String> map) {
        EmbedLog.d("EmbedImpl sendEventIO Analytics:" + eventName);

        Map<String, String> params = new HashMap<String, String>();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    EmbedLog.d(entry.getKey() + ": " + entry.getValue());
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        EventIoHolder.getHolder().trackEvent(eventName, params);
    }
}
