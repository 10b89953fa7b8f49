/*
 * Acts as a singleton front end that configures and starts the embedded analytics layer and passes
 * app events on to it. The configuration setters write static flags and values into EmbedConstant
 * and return the shared instance, so calls can be chained before init. init starts the event io
 * SDK, loads stored timestamps, sends the install and start reports, and registers the lifecycle
 * and status helpers. The report methods are static: each either forwards its arguments unchanged
 * to EmbedImpl or builds a string map with fixed keys under a fixed event name. reportWThirdID
 * instead goes straight to EventIoHolder. The static context is assigned only inside init, so
 * getContext returns null until init has run.
 */
package we.studio.embed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.satori.sdk.io.event.core.openapi.EventIoConfig;
import com.satori.sdk.io.event.core.openapi.EventIoConfigFactory;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmbedSDK {
    /**
     * The lazily created shared instance. The chainable setters return this field rather than
     * this, so a chain keeps operating on the singleton.
     */
    private static EmbedSDK sEmbedSDK;
    /**
     * Static and shared by every instance. It holds the exact context passed to init, while the
     * helpers started in init receive its application context.
     */
    private static Context mContext;
    /**
     * Holds the lifecycle callbacks once they are registered. The null check in init uses it so
     * the callbacks are registered with the Application at most once per instance.
     */
    private ActivityLifecycleListener activityLifecycleListener;

    /**
     * Package-private and set to true in init right after initEventIO returns. Every later init
     * call logs a message and returns early. hasInit reads it.
     */
    static boolean isInit = false;

    /**
     * Creates the instance under the class lock. createInstance takes the same reentrant lock and
     * checks for null again, so this path builds only one instance.
     */
    public static EmbedSDK getInstance() {
        synchronized (EmbedSDK.class) {
            if (sEmbedSDK == null) {
                createInstance();
            }
        }
        return sEmbedSDK;
    }

    private static void createInstance() {
        synchronized (EmbedSDK.class) {
            if (sEmbedSDK == null) {
                sEmbedSDK = new EmbedSDK();
            }
        }
    }

    /**
     * Returns null until init has assigned mContext.
     */
    public Context getContext() {
        return mContext;
    }

    public boolean hasInit() {
        return isInit;
    }

    /**
     * @deprecated Open Embed-sdk debug mode
     */
    @Deprecated
    public EmbedSDK enableDebugMode(boolean isDebug) {
        // Like every enable setter below, this only writes a static EmbedConstant flag and returns
        // the singleton, e.g. getInstance().enableAppsFlyer(true).enableUmeng(false) followed by
        // init(ctx).
        EmbedConstant.ENABLE_DEBUG_MODE = isDebug;
        return sEmbedSDK;
    }

    /**
     * @param isEnable Enable/Disable access to third-party platform: AppsFlyer
     */
    public EmbedSDK enableAppsFlyer(boolean isEnable) {
        EmbedConstant.ENABLE_APPSFLYER = isEnable;
        return sEmbedSDK;
    }

    /**
     * @param isEnable Enable/Disable access to third-party platform: GoEvent
     */
    public EmbedSDK enableGoEvent(boolean isEnable) {
        EmbedConstant.ENABLE_GOEVENT = isEnable;
        return sEmbedSDK;
    }

    /**
     * @param isEnable Enable/Disable access to third-party platform: UMeng
     */
    public EmbedSDK enableUmeng(boolean isEnable) {
        EmbedConstant.ENABLE_UMENG = isEnable;
        return sEmbedSDK;
    }

    /**
     * @param isEnable Enable/Disable access to third-party platform: Facebook
     */
    public EmbedSDK enableFacebook(boolean isEnable) {
        EmbedConstant.ENABLE_FACEBOOK = isEnable;
        return sEmbedSDK;
    }

    /**
     * @param isEnable Enable/Disable access to third-party platform: FireBase
     */
    public EmbedSDK enableFireBase(boolean isEnable) {
        EmbedConstant.ENABLE_FIREBASE = isEnable;
        return sEmbedSDK;
    }

    /**
     * @deprecated Whether to enable the event-name expiration mechanism
     */
    @Deprecated
    public EmbedSDK enableEventExpired(boolean isEnable) {
        EmbedConstant.ENABLE_EVENT_EXPIRED = isEnable;
        return sEmbedSDK;
    }

    /**
     * @deprecated Enable Event Name White List Mechanism,
     * the white list can be set with {@link EmbedSDK#setWhitelist(List)}
     */
    @Deprecated
    public EmbedSDK enableWhiteList(boolean isEnable) {
        EmbedConstant.ENABLE_WHITE_LIST = isEnable;
        return sEmbedSDK;
    }

    /**
     * @deprecated Enable Event Name Black List Mechanism,
     * the black list can be set with {@link EmbedSDK#setBlacklist(List)}
     */
    @Deprecated
    public EmbedSDK enableBlackList(boolean isEnable) {
        EmbedConstant.ENABLE_BLACK_LIST = isEnable;
        return sEmbedSDK;
    }

    /**
     * init Embed-sdk
     *
     */
    public synchronized void init(Context context) {
        // The method is synchronized on the instance, and this flag turns a repeated init into a
        // logged no-op. Nothing below runs twice for the same process state.
        if (isInit) {
            EmbedLog.d("Embed-sdk has init.");
            return;
        }
        // Runs before any report is sent so the event io holder exists first. initEventIO catches
        // every Throwable, so a failure there still lets init continue and set isInit.
        initEventIO(context);
        isInit = true;
        EmbedLog.d("Embed-sdk version is 6.3.3");
        mContext = context;
        // Loads the stored expiry date (0 when none is stored) and the first-install timestamp
        // (the current time when none is stored) into EmbedConstant before any report is made.
        refreshConfig();
        // The first-install event is sent only while the preference store has no "first_install"
        // key. The app-start and offset-acquire events are sent on every init that gets past the
        // isInit check.
        if (!EmbedSPUtil.contains("first_install")) {
            EmbedImpl.getInstance().reportFirstInstall(mContext);
        }
        EmbedImpl.getInstance().reportAppStart(mContext);
        EmbedImpl.getInstance().reportOffsetAcquire(mContext, EmbedHelper.getOffsetAcquire());

        CheckAppStatusHelper.INSTANCE.startCheck(mContext.getApplicationContext());
        // The cast requires the application context to be an android.app.Application, as it is for
        // a normal app process.
        if(activityLifecycleListener == null){
            activityLifecycleListener = new ActivityLifecycleListener();
            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleListener);
        }

        // Catching Error as well as Exception means a linkage or runtime failure inside this
        // helper is only logged. It does not stop ShuzilmHelper from starting.
        try{
            TorneRelHelper.INSTANCE.init(mContext.getApplicationContext());
        }catch (Exception | Error e){
            EmbedLog.e("TorneRelHelper init failed");
        }

        // Not wrapped in a try block, so anything this throws leaves init. By that point isInit is
        // already true and the earlier steps have run.
        ShuzilmHelper.init(mContext.getApplicationContext());
    }

    /**
     * init event io SDK
     *
     */
    private void initEventIO(Context context) {
        // Builds the event io configuration from the Application, logs the package name as the
        // token, then creates and fires the holder. setUserAppId and reportWThirdID later reach
        // this holder through EventIoHolder.getHolder().
        try {
            EventIoConfig eventIoConfig = EventIoConfigFactory.toBuilder((Application)context.getApplicationContext()).build();
            EmbedLog.i("token:"+ context.getPackageName());
            EventIoHolder holder = EventIoHolder.createHolder(eventIoConfig);
            holder.fire();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param timeUnit Ignore
     * @deprecated Interval for pulling the expired event-name list from server
     */
    @Deprecated
    public EmbedSDK setRefreshConfigTimeUnit(long timeUnit) {
        // Stores the value in EmbedConstant and returns this instead of sEmbedSDK. The two are the
        // same object when the instance came from getInstance.
        EmbedConstant.REFRESH_CONFIG_TIME_UNIT = timeUnit;
        return this;
    }

    /**
     * Set the event expired time unit
     * @deprecated
     * @param timeUnit Ignore
     */
    @Deprecated
    public EmbedSDK setExpiredTimeUnit(long timeUnit) {
        EmbedConstant.EVENT_EXPIRED_TIME_UNIT = timeUnit;
        return this;
    }

    /**
     * refresh config
     * @deprecated
     */
    @Deprecated
    private static void refreshConfig() {
        // Both defaults are Long literals, so the stored values are cast back to Long. With
        // nothing stored, eventExpiredDate becomes 0 and FIRST_INSTALL_TIMESTAMP becomes the time
        // of this call.
        EmbedConstant.eventExpiredDate = (Long) EmbedSPUtil.get("event_expired_date", 0L);
        EmbedConstant.FIRST_INSTALL_TIMESTAMP = (Long) EmbedSPUtil.get("first_install_timestamp", System.currentTimeMillis());
    }

    /**
     * @param blackList Set event blacklist
     * @deprecated Events in the blacklist will not be uploaded
     */
    @Deprecated
    public static void setBlacklist(List<String> blackList) {
        // Passes the list reference straight to TrackManager without copying it here.
        TrackManager.setBlacklist(blackList);
    }

    /**
     * @param whiteList Set event whitelist
     * @deprecated Only events in the whitelist will be uploaded
     */
    @Deprecated
    public static void setWhitelist(List<String> whiteList) {
        TrackManager.setWhitelist(whiteList);
    }

    /**
     * @param event Set event blacklist, multiple events are separated by commas
     * @deprecated Events in the blacklist will not be uploaded
     */
    @Deprecated
    public static void setBlacklist(String event) {
        // A null or empty string is ignored. Otherwise String.split(",") drops trailing empty
        // entries and keeps spaces: "a,b," yields [a, b], while "a, b" yields ["a", " b"]. Copying
        // into an ArrayList gives a resizable list rather than the fixed-size view from
        // Arrays.asList.
        if (!TextUtils.isEmpty(event)) {
            EmbedLog.d("setBlacklist for unity: " + event);
            String[] events = event.split(",");
            TrackManager.setBlacklist(new ArrayList<>(Arrays.asList(events)));
        }
    }

    /**
     * @param event Set event whitelist, multiple events are separated by commas
     * @deprecated Only events in the whitelist will be uploaded
     */
    @Deprecated
    public static void setWhitelist(String event) {
        // Follows the same parsing as the string setBlacklist. For example, "x,y" becomes the
        // whitelist [x, y].
        if (!TextUtils.isEmpty(event)) {
            EmbedLog.d("setWhitelist for unity: " + event);
            String[] events = event.split(",");
            TrackManager.setWhitelist(new ArrayList<>(Arrays.asList(events)));
        }
    }


    /**
     * @param key   Event property key, the string name of event property
     * @param value The property value, a string corresponding to the attribute key
     *
     * @deprecated Saves the event property locally; an existing value for the key is replaced
     */
    @Deprecated
    public static void setEventProperty(Context context, String key, String value) {
        // Stores the pair through EventSPUtil, then logs both key and value at debug level.
        EventSPUtil.put(key, value);
        EmbedLog.d("Embed-sdk setEventProperty: key = " + key + ", value = " + value);
    }

    /**
     * @param key Event property key-name
     * @deprecated Delete LocalSP Event Property
     */
    @Deprecated
    public static void removeEventProperty(Context context, String key){
        EventSPUtil.remove(key);

        EmbedLog.d("Embed-sdk removeEventProperty:key = " + key);
    }

    /**
     * @param key   Event property key. The string name of event property
     * @param value The property value, a string corresponding to the attribute key
     *
     * @deprecated Sets a FireBase user property
     */
    @Deprecated
    public static void setUserProperty(Context context, String key, String value) {

        // Reaches FireBase only. The key and value are not stored in the local event-property
        // store used by setEventProperty.
        EmbedImpl.getInstance().setFireBaseUserProperty(context, key, value);
    }

    /**
     * @param appId User id passed to FireBase, AppsFlyer, GoEvent and the event io SDK
     *
     * @deprecated Developers Set user-id information yourself
     */
    @Deprecated
    public static void setUserAppId(Context context, String appId) {
        // Sends the same id to four places in a fixed order. The last call goes through the holder
        // created in initEventIO, so this belongs after init.
        EmbedImpl.getInstance().setFireBaseUserId(context, appId);
        EmbedImpl.getInstance().setAppsFlyerCustomerUserId(appId);
        EmbedImpl.getInstance().setGoEventCustomerUserId(appId);
        EventIoHolder.getHolder().setCustomerUserId(appId);
    }

    /**
     * @param url Server url of the expired-event configuration, stored in {@link EmbedConstant#EVENT_EXPIRED_CONFIG_URL}
     *
     * @deprecated
     */
    @Deprecated
    public EmbedSDK setEventExpiredConfigUrl(String url) {
        // Stores the URL as given. There is no format or null check.
        EmbedConstant.EVENT_EXPIRED_CONFIG_URL = url;
        return sEmbedSDK;
    }

    //****************************************Transform sdk interface****************************************//

    public static void reportSignUpSuccess(Context context, String platform) {
        // Each method in this section forwards its arguments unchanged to the EmbedImpl singleton
        // and does not check isInit itself.
        EmbedImpl.getInstance().reportSignUpSuccess(context, platform);
    }

    public static void reportSignUpFailed(Context context, String platform, String reason) {
        EmbedImpl.getInstance().reportSignUpFailed(context, platform, reason);
    }

    public static void reportLogInSuccess(Context context, String platform) {
        EmbedImpl.getInstance().reportLogInSuccess(context, platform);
    }

    public static void reportLogInFailed(Context context, String platform, String reason) {
        EmbedImpl.getInstance().reportLogInFailed(context, platform, reason);
    }

    public static void reportLogOutSuccess(Context context) {
        EmbedImpl.getInstance().reportLogOutSuccess(context);
    }

    public static void reportLogOutFailed(Context context, String reason) {
        EmbedImpl.getInstance().reportLogOutFailed(context, reason);
    }

    public static void reportPurchaseRequest(Context context, String paymentType, String currencyType, String currencyAmount) {
        // Currency amounts arrive as strings and are passed on without being parsed or validated.
        EmbedImpl.getInstance().reportPurchaseRequest(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportPurchaseSuccess(Context context, String paymentType, String currencyType, String currencyAmount) {
        EmbedImpl.getInstance().reportPurchaseSuccess(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportPurchaseFailed(Context context, String paymentType, String currencyType, String currencyAmount, String reason) {
        EmbedImpl.getInstance().reportPurchaseFailed(context, paymentType, currencyType, currencyAmount, reason);
    }

    public static void reportPurchaseCancel(Context context, String paymentType, String currencyType, String currencyAmount) {
        EmbedImpl.getInstance().reportPurchaseCancel(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportSubRequest(Context context, String paymentType, String currencyType, String currencyAmount) {
        EmbedImpl.getInstance().reportSubRequest(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportSubSuccess(Context context, String paymentType, String currencyType, String currencyAmount) {
        EmbedImpl.getInstance().reportSubSuccess(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportSubFailed(Context context, String paymentType, String currencyType, String currencyAmount, String reason) {
        EmbedImpl.getInstance().reportSubFailed(context, paymentType, currencyType, currencyAmount, reason);
    }

    public static void reportSubCancel(Context context, String paymentType, String currencyType, String currencyAmount) {
        EmbedImpl.getInstance().reportSubCancel(context, paymentType, currencyType, currencyAmount);
    }

    public static void reportUserADReward(Context context, String adType, String rewardType, String rewardValue, String rewardTime) {
        EmbedImpl.getInstance().reportUserADReward(context, adType, rewardType, rewardValue, rewardTime);
    }

    public static void reportCustomEvent(Context context, String eventName, Map<String, String> eventProperty) {
        EmbedImpl.getInstance().reportCustomEvent(context, eventName, eventProperty);
    }


    //****************************************Prefab Fields interface****************************************//

    public static void reportStartPlay(Context context, String itemId) {
        // Each prefab method builds a fresh HashMap with fixed keys and a fixed event name
        // prefixed "w_". Null arguments are stored as null values.
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_start_play", sentData);
    }

    public static void reportEndPlay(Context context, String itemId, String result, int time) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        sentData.put("result", result);
        // The int duration is sent as decimal text, e.g. 90 becomes "90".
        sentData.put("time", String.valueOf(time));
        EmbedImpl.getInstance().reportCustomEvent(context, "w_end_play", sentData);
    }

    public static void reportGameMatch(Context context) {
        // Events with no fields pass a null map rather than an empty one.
        EmbedImpl.getInstance().reportCustomEvent(context, "w_game_match", null);
    }

    public static void reportAdSceneShow(Context context, String itemId) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_adscene_show", sentData);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void reportAdRewardShow(Context context, String itemId) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_adreward_show", sentData);
    }

    public static void reportAdRewardClick(Context context, String itemId) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_adreward_click", sentData);
    }

    public static void reportResourceRequired(Context context, String itemType, double value, String source) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_type", itemType);
        // String.valueOf on a double always includes a decimal part, e.g. 5 becomes "5.0" and 0.1
        // becomes "0.1". The event is sent as "w_coin_acquired", not under the method's name.
        sentData.put("value", String.valueOf(value));
        sentData.put("source", source);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_coin_acquired", sentData);
    }

    public static void reportResourceUsed(Context context, String itemType, double value) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_type", itemType);
        sentData.put("value", String.valueOf(value));
        // Sent as "w_coin_used", with the value formatted as in reportResourceRequired.
        EmbedImpl.getInstance().reportCustomEvent(context, "w_coin_used", sentData);
    }

    public static void reportWithDraw(Context context, String itemId, double value) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        // The amount is formatted with String.valueOf(double), e.g. 12.5 becomes "12.5".
        sentData.put("value", String.valueOf(value));
        EmbedImpl.getInstance().reportCustomEvent(context, "w_withdraw", sentData);
    }

    public static void reportWithDrawFail(Context context, String itemId, double value, String type, String description) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("item_id", itemId);
        sentData.put("value", String.valueOf(value));
        sentData.put("type", type);
        // All four fields are put in the map even when null, so the event always carries the same
        // key set.
        sentData.put("description", description);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_withdraw_fail", sentData);
    }

    public static void reportPageView(Context context, String page) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("page", page);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_page_view", sentData);
    }

    public static void reportButtonClick(Context context, String page, String description, String type, String target, String source) {
        Map<String, String> sentData = new HashMap<>();
        sentData.put("page", page);
        sentData.put("description", description);
        sentData.put("type", type);
        sentData.put("target", target);
        // All five fields are sent as given under the "w_click" event name.
        sentData.put("source", source);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_click", sentData);
    }

    public static void reportPayment(Context context, String transactionid, String paymenttype, String currencytype, String currencyamount) {
        Map<String, String> sentData = new HashMap<>();
        // These keys are lowercase with no separators, unlike the underscored keys used by the
        // other prefab events.
        sentData.put("transactionid", transactionid);
        sentData.put("paymenttype", paymenttype);
        sentData.put("currencytype", currencytype);
        sentData.put("currencyamount", currencyamount);
        EmbedImpl.getInstance().reportCustomEvent(context, "w_payment", sentData);
    }

    public static void reportRegister(Context context) {
        EmbedImpl.getInstance().reportCustomEvent(context, "w_register", null);
    }

    /*
  *   用户id绑定
  * */
    public static void reportWThirdID(String itemType, String itemId) {
        // Uses Map<String, Object> and calls the event io holder's trackEvent directly, bypassing
        // EmbedImpl.reportCustomEvent.
        Map<String, Object> sentData = new HashMap<>();
        sentData.put("item_type", itemType);
        sentData.put("item_id", itemId);
        EventIoHolder.getHolder().trackEvent("w_third_id", sentData);
    }

    public static String getOpenUdid(Context context) {
        try {
            // Catches Exception and Error and returns an empty string on any failure, so callers
            // never see an exception from this method.
            return OpenUDIDClient.getOpenUDID(context);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSdkVersion() {
        // Must match the version text logged in init.
        return "6.3.3";
    }
}
