/*
 * Forwards app, account, ad, purchase and subscription events to TrackManager.sendEvent under
 * fixed event names. It also pushes user ids and properties into analytics libraries that it loads
 * by reflection. Each report method first returns when EmbedConstant.ENABLE_DEBUG_MODE is set,
 * then builds a String map, mostly skipping empty arguments, before sending. Two static timer
 * methods read state shared through EmbedSPUtil: they act only while a start-time key is stored,
 * report a duration below a threshold together with stored prefixed entries, and then remove that
 * key. The instance is a lazily created singleton reached through getInstance.
 */
package we.studio.embed;

import android.content.Context;
import android.text.TextUtils;

import com.lorvirio.higngame.ADs;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EmbedImpl implements IEmbed{
    /**
     * The single shared instance. It is written only inside a block synchronized on
     * EmbedImpl.class and stays null until the first getInstance or associateAppsFlyer call.
     */
    private static EmbedImpl sEmbedImpl ;

    /**
     * Returns the shared instance, creating it on the first call. The null check runs under the
     * class lock, so two threads racing on the first call get the same object. createInstance
     * takes the same lock again, which is allowed because Java monitors are reentrant.
     */
    public static EmbedImpl getInstance(){
        synchronized (EmbedImpl.class){
            if (null == sEmbedImpl){
                createInstance();
            }
        }
        return sEmbedImpl;
    }

    /**
     * Creates the instance if none exists. It repeats the null check under the lock, so it stays
     * correct when the caller does not hold the lock, as in associateAppsFlyer.
     */
    private static void createInstance() {
        synchronized (EmbedImpl.class){
            if(null == sEmbedImpl){
                sEmbedImpl = new EmbedImpl();
            }
        }
    }

    /**
     * Ends an early-click timing run and reports it if short; second is the measured duration. A
     * report is possible only while last_start_time_ec is stored. That key is removed afterwards
     * whether or not the duration was reported, so a second call without a new start does nothing.
     * Unlike the report methods, this does not check debug mode.
     */
    static void interruptECTimer(Context context, long second){
        if (context == null){
            return;
        }
        EmbedLog.v("call interruptECTimer()");
        // Without a recorded start there is nothing to end, so no event is sent and storage is
        // untouched.
        if (!EmbedSPUtil.contains("last_start_time_ec")){
            return;
        }
        EmbedLog.v("ads early click duration is " + second);
        // The comparison is strict. With a threshold of 3, second = 2 is reported, while second =
        // 3 or more is skipped but still clears the start key.
        if (second < EmbedConstant.getECThreshold()){//低于阈值时上报
            Map<String, String> param = new HashMap<>();
            param.put("value", String.valueOf(second));
            // Reads every stored preference entry, so that values saved under the ad_ec_ prefix
            // travel with the duration.
            Map<String,?> keys = EmbedSPUtil.getAll();
            for(String key : keys.keySet()){ //将本地存储的 ad_ec_ 记录一并上报
                if (key.startsWith("ad_ec_")){
                    // substring(6) drops the six-character ad_ec_ prefix, so a stored ad_ec_pid
                    // becomes pid. Values are cast to String, so entries under this prefix must
                    // hold strings. A stored ad_ec_value would become value and replace the
                    // duration put above, because it is written later.
                    param.put(key.substring(6), (String)keys.get(key));
                    EmbedLog.v(key.substring(6) + " = " + keys.get(key));
                }
            }
            EmbedLog.v("value = " + second);
            TrackManager.sendEvent(context, "c_ad_early_click", param);
        }
        // Clears only the start marker; the ad_ec_ entries themselves stay in storage for later
        // reports.
        EmbedSPUtil.remove("last_start_time_ec");
    }

    /**
     * Follows the same flow as interruptECTimer for show duration. It needs last_start_time_br,
     * compares against the BR threshold, attaches the ad_br_ entries and sends c_ad_show_duration.
     */
    static void interruptBRTimer(Context context, long second){
        if (context == null){
            return;
        }
        EmbedLog.v("call interruptTimer()");
        if (!EmbedSPUtil.contains("last_start_time_br")){
            return;
        }
        EmbedLog.v("ads show duration is " + second);
        if (second < EmbedConstant.getBRThreshold()){//低于阈值时上报
            Map<String,String> param = new HashMap<>();
            param.put("value", String.valueOf(second));
            Map<String,?> keys = EmbedSPUtil.getAll();
            for(String key : keys.keySet()){ //将本地存储的 ad_br_ 记录一并上报
                if (key.startsWith("ad_br_")){
                    // ad_br_ is also six characters, so substring(6) strips it exactly; for
                    // example, ad_br_item_id becomes item_id.
                    param.put(key.substring(6), (String)keys.get(key));
                    EmbedLog.v(key.substring(6) + " = " + keys.get(key));
                }
            }
            EmbedLog.v("value = " + second);
            TrackManager.sendEvent(context, "c_ad_show_duration", param);
        }
        // Removed on every path that passes the context and key checks, which ends this timing
        // run.
        EmbedSPUtil.remove("last_start_time_br");
    }

    /**
     * Calls setFireBaseUserAppId on the shared instance, creating it first if needed. The property
     * is set only when both the AppsFlyer and Firebase flags are on.
     */
    void associateAppsFlyer(Context context){
        if (sEmbedImpl == null){
            createInstance();
        }
        sEmbedImpl.setFireBaseUserAppId(context);
    }

    /**
     * Sets a Firebase Analytics user property by reflection. It loads FirebaseAnalytics by name,
     * calls its static getInstance(Context), then calls setUserProperty(key, value). Any Exception
     * or Error, including a missing class, is caught and logged at verbose level, so the caller
     * never sees a failure. Does nothing when ENABLE_FIREBASE is off.
     */
    void setFireBaseUserProperty(Context context, String key, String value){
        if (!EmbedConstant.ENABLE_FIREBASE){
            return;
        }
        EmbedLog.d("EmbedImpl setFireBaseProperty Analytics: key= " + key + ", value= " + value);
        String errorMsg = null ;
        try {
            // Calling through reflection lets the code run when the class is absent: Class.forName
            // then throws ClassNotFoundException, which lands in the catch below.
            Class<?> FireAnalytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method inst = FireAnalytics.getMethod("getInstance", Context.class);
            // getInstance is static, so it is invoked with a null receiver. The returned object
            // becomes the receiver for setUserProperty.
            Object obj= inst.invoke(null,context);
            Method setUserProperty = FireAnalytics.getMethod("setUserProperty",String.class, String.class);
            setUserProperty.invoke(obj,key, value);
        }catch (Exception e){
            errorMsg = String.valueOf(e);
        }catch (Error error){
            errorMsg = String.valueOf(error);
        }
        if (!TextUtils.isEmpty(errorMsg)){
            EmbedLog.v("EmbedImpl setFireBaseProperty error : " + errorMsg);
        }
    }

    /**
     * Sets the Firebase user id in the same reflective way, but only for a non-empty userId; a
     * null or empty id is logged as a warning and not passed on. Only the four listed reflection
     * exceptions are caught here, so any other exception or an Error propagates to the caller.
     */
    void setFireBaseUserId(Context context, String userId){
        if (!EmbedConstant.ENABLE_FIREBASE){
            return;
        }
        EmbedLog.d("EmbedImpl setFireBaseUserId Analytics: userId= " + userId);
        if (!TextUtils.isEmpty(userId)){
            String errorMsg = null ;
            try {
                Class<?> FireAnalytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                Method inst = FireAnalytics.getMethod("getInstance", Context.class);
                Object obj= inst.invoke(null,context);
                Method setUserPorperty = FireAnalytics.getMethod("setUserId", String.class);
                setUserPorperty.invoke(obj, userId);
            }catch (ClassNotFoundException e){
                errorMsg = String.valueOf(e);
            }catch (NoSuchMethodException e){
                errorMsg = String.valueOf(e);
            }catch (IllegalAccessException e){
                errorMsg = String.valueOf(e);
            }catch (InvocationTargetException e){
                errorMsg = String.valueOf(e);
            }
            if (!TextUtils.isEmpty(errorMsg)){
                EmbedLog.v("EmbedImpl setFireBaseUserId error : " + errorMsg);
            }
        }else{
            EmbedLog.w("EmbedImpl setFireBaseUserId failed: userId is null!");
        }
    }

    /**
     * Passes userId to GoEventLib.setCustomerUserId through that class's static no-argument
     * getInstance, when ENABLE_GOEVENT is on. Unlike setFireBaseUserId, it forwards null or empty
     * ids unchanged. Every Exception or Error is caught and logged.
     */
    void setGoEventCustomerUserId(String userId){
        if (!EmbedConstant.ENABLE_GOEVENT){
            return;
        }
        EmbedLog.d("EmbedImpl setGoEventCustomerUserId Analytics: userId= " + userId);
        String errorMsg = null ;
        try {
            Class<?> GoEventLib = Class.forName("com.headspring.goevent.GoEventLib");
            Method inst = GoEventLib.getMethod("getInstance");
            Object obj= inst.invoke(null);
            Method setCustomerUserId = GoEventLib.getMethod("setCustomerUserId",String.class);
            setCustomerUserId.invoke(obj,userId);
        }catch (Exception e){
            errorMsg = String.valueOf(e);
        }catch (Error error){
            errorMsg = String.valueOf(error);
        }
        if (!TextUtils.isEmpty(errorMsg)){
            EmbedLog.v("EmbedImpl setGoEventCustomerUserId error : " + errorMsg);
        }
    }

    /**
     * Uses the same pattern for AppsFlyerLib.setCustomerUserId, guarded by ENABLE_APPSFLYER.
     * userId is forwarded as given, including null or empty values.
     */
    void setAppsFlyerCustomerUserId(String userId){
        if (!EmbedConstant.ENABLE_APPSFLYER){
            return;
        }
        EmbedLog.d("EmbedImpl setAppsFlyerCustomerUserId Analytics: userId= " + userId);
        String errorMsg = null ;
        try {
            Class<?> AppsFlyerLib = Class.forName("com.appsflyer.AppsFlyerLib");
            Method inst = AppsFlyerLib.getMethod("getInstance");
            Object obj= inst.invoke(null);
            Method setCustomerUserId = AppsFlyerLib.getMethod("setCustomerUserId",String.class);
            setCustomerUserId.invoke(obj,userId);
        }catch (Exception e){
            errorMsg = String.valueOf(e);
        }catch (Error error){
            errorMsg = String.valueOf(error);
        }
        if (!TextUtils.isEmpty(errorMsg)){
            EmbedLog.v("EmbedImpl setAppsFlyerCustomerUserId error : " + errorMsg);
        }
    }

    /**
     * Stores the device's local IP address as the ip user property. There is no flag check here;
     * ENABLE_FIREBASE is checked inside setFireBaseUserProperty. If EmbedHelper.getLocalIpAddress
     * returns an empty value, the failure is logged and nothing is set.
     */
    void setFireBaseIp(Context context){
        String ip = EmbedHelper.getLocalIpAddress();
        if (!TextUtils.isEmpty(ip)){
            EmbedLog.d("EmbedImpl setFireBaseIp: " + ip);
            setFireBaseUserProperty(context, "ip", ip);
        }else{
            EmbedLog.w("EmbedImpl setFireBaseIp failed: ip is null!");
        }
    }

    /**
     * Copies the AppsFlyer UID into Firebase as the user_app_id property. Both ENABLE_APPSFLYER,
     * checked here, and ENABLE_FIREBASE, checked in setFireBaseUserProperty, must be on for the
     * property to be set.
     */
    private void setFireBaseUserAppId(Context context){
        if (!EmbedConstant.ENABLE_APPSFLYER){
            return;
        }
        EmbedLog.d("EmbedImpl setFireBaseUserAppId Analytics");
        String errorMsg = null;
        try {
            Class<?> AppsFlyerLib = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = AppsFlyerLib.getMethod("getInstance");
            Object appsInstance = getInstance.invoke(null);//静态调用
            Method getAppsFlyerUID = AppsFlyerLib.getMethod("getAppsFlyerUID",Context.class);
            // getAppsFlyerUID takes a Context and is invoked on the instance obtained above. If
            // the result is not a String, the cast throws ClassCastException, which the catch
            // below logs.
            String afuid = (String) getAppsFlyerUID.invoke(appsInstance, context);
            // A null or empty UID is skipped silently, with no log entry.
            if ( !TextUtils.isEmpty( afuid ) ) {
                EmbedLog.d("EmbedImpl setFireBaseUserAppId: "+ afuid);
                setFireBaseUserProperty(context, "user_app_id",afuid);
            }
        }catch (Exception e){
            errorMsg = String.valueOf(e);
        }catch (Error error){
            errorMsg = String.valueOf(error);
        }
        if (!TextUtils.isEmpty(errorMsg)){
            EmbedLog.v("EmbedImpl setFireBaseUserAppId error : " + errorMsg);
        }
    }

    /**
     * Sends w_app_start with no parameters. Like every report method below, it returns before
     * sending when ENABLE_DEBUG_MODE is set, so nothing reaches TrackManager in debug mode.
     */
    @Override
    public void reportAppStart(Context context) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        TrackManager.sendEvent(context,"w_app_start",null);
    }

    /**
     * Sends w_first_install, then stores the first_install flag and the current time in
     * milliseconds. In debug mode neither the event nor the stored values are written.
     */
    @Override
    public void reportFirstInstall(Context context) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        TrackManager.sendEvent(context,"w_first_install",null);
        EmbedSPUtil.put("first_install", true);
        EmbedSPUtil.put("first_install_timestamp", System.currentTimeMillis());
    }

    @Override
    public void reportEngagement(Context context, String time) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        // If time is empty the map stays empty, but that empty map, not null, is still sent.
        if (!TextUtils.isEmpty(time)){
            param.put("time",time);
        }
        TrackManager.sendEvent(context,"w_engagement",param);
    }

    @Override
    public void reportJudge(Context context, String description, String result) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("description", description);
        param.put("result", result);
        TrackManager.sendEvent(context,"w_judge",param);
        if ("1".equals(description)){
            EmbedSPUtil.put("is_root", true);
        }
    }

    @Override
    public void reportOffsetAcquire(Context context, String value) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(value)){
            param.put("value",value);
        }
        TrackManager.sendEvent(context,"w_offset_acquire",param);
    }

    /**
     * Sign-up success is w_sign_up with result "1". The failed variant uses the same event name
     * with result "0". type is put even when null.
     */
    @Override
    public void reportSignUpSuccess(Context context, String type) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("result", "1");
        param.put("type", type);
        TrackManager.sendEvent(context,"w_sign_up",param);
    }

    @Override
    public void reportSignUpFailed(Context context, String type, String description) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("type", type);
        param.put("result", "0");
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else{
                param.put("description", description);
            }
        }
        TrackManager.sendEvent(context,"w_sign_up",param);
    }

    /**
     * Log-in mirrors sign-up: w_log_in with result "1" on success and "0" on failure. type is
     * always put, even when null.
     */
    @Override
    public void reportLogInSuccess(Context context, String type) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("type", type);
        param.put("result", "1");
        TrackManager.sendEvent(context,"w_log_in",param);
    }

    @Override
    public void reportLogInFailed(Context context, String type, String description) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("type", type);
        param.put("result", "0");
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else{
                param.put("description", description);
            }
        }
        TrackManager.sendEvent(context,"w_log_in",param);
    }

    @Override
    public void reportLogOutSuccess(Context context) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("result", "1");
        TrackManager.sendEvent(context,"w_log_out",param);
    }

    @Override
    public void reportLogOutFailed(Context context, String description) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("result", "0");
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else{
                param.put("description", description);
            }
        }
        TrackManager.sendEvent(context,"w_log_out",param);
    }

    @Override
    public void reportADTrigger(Context context, String item_id, String result) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("item_id", item_id);
        param.put("result", transResult(result));
        TrackManager.sendEvent(context,"w_ad_trigger",param);
    }

    @Override
    public void reportADRequest(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        TrackManager.sendEvent(context, "w_ad_request", param);
    }

    @Override
    public void reportADFill(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        TrackManager.sendEvent(context,"w_ad_fill",param);
    }

    @Override
    public void reportADShow(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        TrackManager.sendEvent(context,"w_ad_show",param);

    }

    @Override
    public void reportADShow(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id, String adInfo, String advertiser, String ad_pkg_name, String ad_is_app, String ad_type, String ad_click_url) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        if(!TextUtils.isEmpty(adInfo)){
            param.put("ad_info", adInfo);
        }
        if ( !TextUtils.isEmpty(advertiser)){
            param.put("advertiser", advertiser);
        }
        if (!TextUtils.isEmpty(ad_pkg_name)){
            param.put("ad_pkg_name", ad_pkg_name);
        }
        if (!TextUtils.isEmpty(ad_is_app)){
            param.put("ad_is_app", ad_is_app);
        }
        if ( !TextUtils.isEmpty(ad_type)){
            param.put("ad_type", ad_type);
        }
        if (!TextUtils.isEmpty(ad_click_url)){
            param.put("ad_click_url",ad_click_url);
        }
        TrackManager.sendEvent(context,"w_ad_show",param);
    }

    @Override
    public void reportADImp(Context context, ILineItem lineItem, SecondaryLineItem secondaryLineItem, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        if(secondaryLineItem !=null){  //上报具体打到哪个Secondary的信息
            try {
                // The network id is converted to a string and mapped through ADs.transSdkName, the
                // same conversion used for sdk_name. These puts run in order, so if a later getter
                // throws, the keys already added stay in the map.
                param.put("m_sdk_name",ADs.transSdkName(String.valueOf(secondaryLineItem.getNetwork().getNetworkId())));
                param.put("m_pid", secondaryLineItem.getAdUnitId());
                param.put("m_ecpm", String.valueOf(secondaryLineItem.geteCPM()));
            }catch (Exception|Error e){
                e.printStackTrace();
            }
        }
        TrackManager.sendEvent(context,"w_ad_imp",param);
    }

    @Override
    public void reportADReward(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        TrackManager.sendEvent(context,"w_ad_reward",param);
    }

    @Override
    public void reportADClose(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }

        TrackManager.sendEvent(context,"w_ad_close",param);
    }

    @Override
    public void reportADClick(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ecpm)){
            param.put("ecpm", ecpm);
        }
        if (!TextUtils.isEmpty(sdk_name)){
            param.put("sdk_name", ADs.transSdkName(sdk_name));
        }
        if (!TextUtils.isEmpty(pid)){
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(source)){
            param.put("source", source);
        }
        if (!TextUtils.isEmpty(type)){
            param.put("type", ADs.transType(type));
        }
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        TrackManager.sendEvent(context,"w_ad_click",param);
    }

    @Override
    public void reportPurchaseRequest(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value,target);
        TrackManager.sendEvent(context,"w_purchase_request", param);
    }

    @Override
    public void reportPurchaseSuccess(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value,target);
        TrackManager.sendEvent(context,"w_purchase_success", param);
    }

    @Override
    public void reportPurchaseFailed(Context context, String item_id, String value, String target, String description) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value, target);
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else {
                param.put("description",description);
            }
        }
        TrackManager.sendEvent(context,"w_purchase_failed",param);
    }

    @Override
    public void reportPurchaseCancel(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value, target);
        TrackManager.sendEvent(context,"w_purchase_cancel",param);
    }

    @Override
    public void reportSubRequest(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value,target);
        TrackManager.sendEvent(context,"w_sub_request",param);
    }

    @Override
    public void reportSubSuccess(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value,target);
        TrackManager.sendEvent(context,"w_sub_success",param);
    }

    @Override
    public void reportSubFailed(Context context, String item_id, String value, String target, String description) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value, target);
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else {
                param.put("description",description);
            }
        }
        TrackManager.sendEvent(context,"w_sub_failed",param);
    }

    @Override
    public void reportSubCancel(Context context, String item_id, String value, String target) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        HashMap<String,String> param = new HashMap<>();
        packPurOrSubArguments(param,item_id,value, target);
        TrackManager.sendEvent(context,"w_sub_cancel",param);
    }

    @Override
    public void reportUserADReward(Context context, String item_id, String item_type, String description, String value) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        Map<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        if (!TextUtils.isEmpty(item_type)){
            param.put("item_type", item_type);
        }
        if (!TextUtils.isEmpty(description)){
            if (description.length() > 100){
                param.put("description", description.substring(0,100));
            }else{
                param.put("description", description);
            }
        }
        if (!TextUtils.isEmpty(value)){
            if (value.length() > 100){
                param.put("value", value.substring(0,100));
            }else{
                param.put("value", value);
            }
        }
        TrackManager.sendEvent(context,"w_user_ad_reward",param);
    }

    @Override
    public void reportCustomEvent(Context context, String event_name, Map<String, String> param) {
        if (EmbedConstant.ENABLE_DEBUG_MODE){
            EmbedLog.d("EmbedImpl won't send event in debug mode!");
            return;
        }
        if (TextUtils.isEmpty(event_name)){
            return;
        }
        TrackManager.sendEvent(context, event_name, param);
    }


    /**
     * Adds item_id, value and target to the given map in place, skipping any that are null or
     * empty. A call where all three are empty leaves the map untouched.
     */
    private void packPurOrSubArguments(Map<String, String> param, String item_id, String value, String target){
        if (!TextUtils.isEmpty(item_id)){
            param.put("item_id", item_id);
        }
        if (!TextUtils.isEmpty(value)){
            param.put("value", value);
        }
        if (!TextUtils.isEmpty(target)){
            param.put("target", target);
        }
    }

    /**
     * Maps the three known result words to numeric codes and returns any other string unchanged;
     * for example, "timeout" stays "timeout".
     */
    private String transResult(String oldStr){
        String newStr = oldStr;
        switch (oldStr){
            case "start":
                newStr = "2";
                break;
            case "success":
                newStr = "1";
                break;
            case "failed":
                newStr = "0";
                break;
        }
        return newStr;
    }
}
