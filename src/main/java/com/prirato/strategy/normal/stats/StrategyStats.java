/*
 * Holds one lazily created instance that ties strategy server requests to cached asset,
 * exchange-rate and withdrawal figures. Each request method wraps its arguments and callback in a
 * task bound to this instance and queues it on ThreadManager, so results arrive through the
 * callback rather than as return values. The static helpers take the instance explicitly.
 * saveExchangeRates and saveAssetStocks refill the in-memory maps and mirror them to
 * SharedPreferences, and updateWithdrawTotals sums successful withdrawals and stores today's
 * count. computeStockValue turns stocks and rates into one rounded total, and the two broadcast
 * methods send these figures under actionPrefix.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.strategy.base.bean.StrategyAsset;
import com.prirato.strategy.base.bean.StrategyWithdrawRecord;
import com.prirato.base.util.LogUtil;
import com.prirato.strategy.normal.ROXNormalStrategy;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.util.KeyBuilder;
import com.prirato.strategy.normal.bean.GlobalWithdrawInfo;
import com.prirato.strategy.normal.bean.NormalAssetStock;
import com.prirato.strategy.normal.bean.NormalAssetsInfo;
import com.prirato.strategy.normal.bean.NormalMissionResult;
import com.prirato.strategy.normal.bean.NormalMissionsProgress;
import com.prirato.strategy.normal.bean.NormalStrategyConfig;
import com.prirato.strategy.normal.bean.NormalTransformResult;
import com.prirato.toolbox.bean.PiggyBank;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyStats {

    public static final String TAG = StringFog.decrypt("");
    public static final String STOCK_PREFS_NAME =
            StringFog.decrypt("");
    public static final String RATE_PREFS_NAME =
            StringFog.decrypt("");
    public static final String WITHDRAW_PREFS_NAME =
            StringFog.decrypt("");
/**
 * Assigned only inside the synchronized block of getInstance. It is volatile so that a thread
 * seeing it non-null also sees the fields the constructor set.
 */
public static volatile StrategyStats instance = null;

public String strategyUrl;
public String customDomain;

/**
 * Strategy objects keyed by version, filled on demand by getStrategy.
 */
public HashMap<Integer, ROXNormalStrategy> strategies = new HashMap<>();
public String prefsName;
/**
 * Read once in the constructor from the instance's own preferences file. When it is empty, neither
 * broadcast method sends anything.
 */
public String actionPrefix;
/**
 * Asset name to amount, filled by saveAssetStocks and read by computeStockValue.
 */
public HashMap<String, Double> assetStocks = new HashMap<>();
/**
 * Asset name to rate, filled by saveExchangeRates. When it is empty, computeStockValue reloads it
 * from the rate preferences.
 */
public HashMap<String, Double> exchangeRates = new HashMap<>();
/**
 * Both totals are rounded to two decimals when computed, and sendStockBroadcast sends them as they
 * stand.
 */
public double totalStockValue;
public double totalWithdraw;

/**
 * The URL, domain and prefix are each read once through PriraTo.getContext(), so that context has
 * to be available before the first getInstance call.
 */
public StrategyStats() {
    prefsName = StringFog.decrypt("");
    strategyUrl = CommonHelper.getROXStrategyUrl(PriraTo.getContext());
    customDomain = CommonHelper.getCustomDomain(PriraTo.getContext(), StringFog.decrypt(
            ""));
    actionPrefix = PriraTo
                    .getContext()
                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .getString(StringFog.decrypt(""), "");
}

public static StrategyStats getInstance() {
    // The outer check skips locking once the instance exists. The inner check, under the class
    // lock, stops two threads that both saw null from creating two instances.
    if (instance == null) {
        synchronized (StrategyStats.class) {
            if (instance == null) {
                instance = new StrategyStats();
            }
        }
    }
    return instance;
}

/**
 * These static forwarders act on whichever instance is passed in, which need not be the one
 * getInstance holds.
 */
public static String getStrategyUrl(StrategyStats instance) {
    return instance.strategyUrl;
}

public static boolean isDebugEnabled(StrategyStats instance) {
    return instance.isDebugMode();
}

public static String getCustomDomain(StrategyStats instance) {
    return instance.customDomain;
}

public static void initialize(StrategyStats instance) {
    // onInitialize has an empty body, so initialize changes no state.
    instance.onInitialize();
}

public void fetchConfig(final int strategyVersion,
                        CommonCallback<NormalStrategyConfig> callback){
    // Every request method follows this shape: a task is built holding this instance, the
    // arguments and the callback, then queued. The method returns at once, and the outcome reaches
    // the caller only through that callback.
    FetchConfigTask task = new FetchConfigTask(this, strategyVersion, callback);
    ThreadManager.getInstance().addTask(task);

}

public void completeMissionWithValue(final int strategyId, final String missionName,
                                     final double value, CommonCallback<NormalMissionResult> callback) {
    // The task constructor takes missionName before strategyId, the reverse of this method's
    // parameters. MissionTask and MissionWithRemarkTask use the same order, while
    // AssetStockByRemarkTask takes strategyId first.
    CompleteMissionWithValueTask task = new CompleteMissionWithValueTask(this, missionName, strategyId, value, callback);
    ThreadManager.getInstance().addTask(task);
}

public void completeMission(final int strategyId, final String missionName,
                            CommonCallback<NormalMissionResult> callback) {

    MissionTask task = new MissionTask(this, missionName, strategyId, callback);
    ThreadManager.getInstance().addTask(task);
}

public void queryAssetStocksByWithdraw(final int strategyId, final String missionName,
                                       final GlobalWithdrawInfo globalWithdrawInfo, CommonCallback<List<NormalAssetStock>> callback) {
    AssetStockByRemarkTask task = new AssetStockByRemarkTask(this, strategyId, missionName, globalWithdrawInfo, callback);
    ThreadManager.getInstance().addTask(task);
}

public void completeMissionWithRemark(final int strategyId, final String missionName,
                                      final String remark, CommonCallback<NormalMissionResult> callback) {
    MissionWithRemarkTask task = new MissionWithRemarkTask(this, missionName, strategyId, remark, callback);
    ThreadManager.getInstance().addTask(task);
}

public void reportEvent(final int strategyId, final String actionCode,
                        final String eventType, final String eventCode, final String eventData,
                        CommonCallback<Boolean> callback) {

    ReportTask task = new ReportTask(this, strategyId, actionCode, eventType, eventCode, eventData, callback);
    ThreadManager.getInstance().addTask(task);
}

public void queryAssetStocks(final int strategyId, final String assetType, HashMap<String, Object> paramsTask,
                             CommonCallback<List<NormalAssetStock>> callback) {

    AssetStockQueryTask task = new AssetStockQueryTask(this, strategyId, assetType, paramsTask,callback);
    ThreadManager.getInstance().addTask(task);
}

public void fetchMissionsProgress(final int strategyId,
                                  List<String> actionCodes, CommonCallback<NormalMissionsProgress> callback){

    MissionsProgressTask task = new MissionsProgressTask(this, strategyId, actionCodes, callback);
    ThreadManager.getInstance().addTask(task);
}

public void fetchPiggyBanks(CommonCallback<List<PiggyBank>> callback){
    PiggyBankTask task = new PiggyBankTask(this, callback);
    ThreadManager.getInstance().addTask(task);
}

public void checkBoolean(final int strategyId, CommonCallback<Boolean> callback){
    BooleanTask task = new BooleanTask(this, strategyId, callback);
    ThreadManager.getInstance().addTask(task);
}

public void transform(final int strategyId,
                      final String actionCode, final double exchangeAmount,
                      CommonCallback<NormalTransformResult> callback){

    TransformTask task = new TransformTask(this, strategyId, actionCode, exchangeAmount, callback);
    ThreadManager.getInstance().addTask(task);
}

public void checkRemarkBoolean(final int strategyId, final String assetType, final CommonCallback<Boolean> callback) {
    BooleanRemarkTask task = new BooleanRemarkTask(this, strategyId, assetType, callback);
    ThreadManager.getInstance().addTask(task);
}

public void queryAssetStocksByName(final int strategyId, final String assetName,
                                   final String assetType, final String timeType, final String actionCode,
                                   final CommonCallback<List<NormalAssetStock>> callback) {

    AssetStockByNameTask task = new AssetStockByNameTask(this, strategyId, assetName, assetType, timeType, actionCode, callback);
    ThreadManager.getInstance().addTask(task);
}

public ROXNormalStrategy getStrategy(int strategyVersion) {
    // The fast path reads the map without locking. On a miss the check is repeated under the same
    // class lock getInstance uses, so threads that miss together still create one
    // ROXNormalStrategy per version.
    if (strategies.containsKey(strategyVersion)) {
        return strategies.get(strategyVersion);
    }
    synchronized (StrategyStats.class) {
        if (!strategies.containsKey(strategyVersion)) {
            strategies.put(strategyVersion, new ROXNormalStrategy(strategyVersion));
        }
        return strategies.get(strategyVersion);
    }
}

public void fetchAssetsInfo(final int strategyId, final CommonCallback<NormalAssetsInfo> callback){

    AssetsInfoTask task = new AssetsInfoTask(this, strategyId, callback);
    ThreadManager.getInstance().addTask(task);
}

public void queryAssetStockRemark(final int strategyId, final String assetType,
                                  final CommonCallback<List<NormalAssetStock>> callback) {

    AssetStockRemarkTask task = new AssetStockRemarkTask(this, strategyId, assetType, callback);
    ThreadManager.getInstance().addTask(task);
}

public final void onInitialize(){
}

public static void saveExchangeRates(StrategyStats instance, List<StrategyAsset> exchangeRateList) {
    // A null or empty list leaves both the map and the stored rates as they were, so the last
    // known rates survive an empty fetch.
    if (instance.exchangeRates != null && exchangeRateList != null && exchangeRateList.size() > 0) {
        instance.exchangeRates.clear();
        Context context = PriraTo.getContext();
        SharedPreferences preferences =
                context.getSharedPreferences(RATE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The map is cleared first, but the preference file only has entries overwritten. A name
        // missing from the new list keeps its old stored rate, which computeStockValue can load
        // again later. When a name appears twice, the later entry wins in both places.
        for (StrategyAsset exchangeRate : exchangeRateList) {
            instance.exchangeRates.put(exchangeRate.getAssetName(), exchangeRate.getExchangeRate());
            editor.putString(exchangeRate.getAssetName(), String.valueOf(exchangeRate.getExchangeRate()));
            LogUtil.log(TAG, StringFog.decrypt("") + exchangeRate.getAssetName());
            LogUtil.log(TAG, StringFog.decrypt("") + exchangeRate.getExchangeRate());
        }
        editor.apply();
    }
}

public final boolean isDebugMode(){
    String rs = System.getProperty(StringFog.decrypt(""));
    // Debug is on only when the system property holds an integer above 0. An absent property gives
    // -1 and false, and "2" gives true. A non-numeric value makes Integer.parseInt throw
    // NumberFormatException out of this method.
    int level = -1;
    if (rs != null){
        level = Integer.parseInt(rs);
    }
    return level > 0;
}

public static void saveAssetStocks(StrategyStats instance, List<NormalAssetStock> assets)  {
    if (instance.assetStocks == null) {
        return;
    }
    instance.assetStocks.clear();
    // Unlike saveExchangeRates, a null or empty list still empties the in-memory stocks, so
    // computeStockValue then gives 0. The stored stock preferences are not touched in that case.
    if (assets == null || assets.size() <= 0) {
        return;
    }
    instance.assetStocks.clear();
    Context context = PriraTo.getContext();
    SharedPreferences preferences =
            context.getSharedPreferences(STOCK_PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    for (NormalAssetStock asset : assets) {
        instance.assetStocks.put(asset.getAssetName(), asset.getAssetAmount());
        // Amounts are stored as String.valueOf text, the same form used for rates in the rate
        // file.
        editor.putString(asset.getAssetName(), String.valueOf(asset.getAssetAmount()));
        LogUtil.log(TAG, StringFog.decrypt("") + asset.getAssetName());
        LogUtil.log(TAG, StringFog.decrypt("") + asset.getAssetAmount());
    }
    editor.apply();
}

public static void updateWithdrawTotals(StrategyStats instance, List<StrategyWithdrawRecord > records) {
    // The total is reset before the early return, so a null or empty list reports 0 rather than
    // keeping an earlier total.
    instance.totalWithdraw = 0;
    if (records == null || records.size() <= 0) {
        return;
    }
    int todayWithdrawCount = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat(StringFog.decrypt(""));
    // Each record's request day is compared with this formatted date by plain string equality, so
    // it has to be in exactly the same text form to count as today.
    String today = dateFormat.format(new Date());
    double todayCashAmount = 0;
    for (StrategyWithdrawRecord record : records) {
        // status 100 marks a successful withdrawal
        if (record.getStatus() == 100) {
            // Example: status-100 records of 1.5 and 2.0 dated today, a status-100 record of 3.0
            // from yesterday, and a status-0 record of 5.0 give a total of 6.5, with a today count
            // of 2 and a today amount of 3.5.
            instance.totalWithdraw = instance.totalWithdraw + record.getCashAmount();
            if (record.getRequestDay().equals(today)) {
                todayWithdrawCount++;
                todayCashAmount += record.getCashAmount();
            }
        }
    }
    if (todayWithdrawCount > 0) {
        SharedPreferences preferences = PriraTo.getContext().getSharedPreferences(WITHDRAW_PREFS_NAME, Context.MODE_PRIVATE);
        int count = preferences.getInt(today, 0);
        // Writing happens only when today's count has changed. If the stored count already
        // matches, the stored amount is left alone as well, even if the new amount differs.
        if (count != todayWithdrawCount) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(today, todayWithdrawCount);
            // The amount goes under today's date plus a suffix and is narrowed to float.
            // sendWithdrawBroadcast reads it back with getFloat under a key built through
            // KeyBuilder.
            editor.putFloat(today + StringFog.decrypt(""), (float) todayCashAmount);
            editor.apply();
        }
    }

    // new BigDecimal(double) takes the exact binary value before HALF_UP rounding at scale 2. So
    // 6.5 stays 6.5, but 1.005, stored slightly below 1.005, becomes 1.0.
    instance.totalWithdraw = new BigDecimal(instance.totalWithdraw).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
}

public static void computeStockValue(StrategyStats instance) {
    instance.totalStockValue = 0.0d;
    //如果汇率暂时未能获得，则从本地读取
    if (instance.exchangeRates.size() == 0) {
        Context context = PriraTo.getContext();
        SharedPreferences preferences = context.getSharedPreferences(RATE_PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> entries = preferences.getAll();
        // Reloading runs only while the map is empty. Once saveExchangeRates has filled it, the
        // stored rates are not read again here.
        for (String key : entries.keySet()) {
            String rate = preferences.getString(key, "");
            if (!TextUtils.isEmpty(rate)) {
                instance.exchangeRates.put(key, Double.parseDouble(rate));
            }
        }
    }
    if (instance.assetStocks.size() > 0) {
        for (String asset : instance.assetStocks.keySet()) {
            if (instance.exchangeRates.containsKey(asset)) {
                // Each stock is divided by its rate, so a rate counts asset units per unit of the
                // total. For example, 500 units at rate 1000 add 0.5. Assets with no rate in the
                // map add nothing.
                instance.totalStockValue = instance.totalStockValue + (instance.assetStocks.get(asset) / instance.exchangeRates.get(asset));
            }
        }
    }
    // Example: contributions of 0.5 and 1.234 sum to 1.734, which is stored as 1.73.
    instance.totalStockValue = new BigDecimal(instance.totalStockValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
}

public static void sendStockBroadcast(StrategyStats instance) {
    // This method sends the totals as last computed and calls neither updateWithdrawTotals nor
    // computeStockValue. Those must run first for the broadcast to carry fresh figures.
    if (TextUtils.isEmpty(instance.actionPrefix)) {
        return;
    }
    PriraTo.getContext()
            .sendBroadcast(
                    new Intent(instance.actionPrefix + StringFog.decrypt(""))
                            .putExtra(StringFog.decrypt(""), PriraTo.getContext().getPackageName())
                            .putExtra(StringFog.decrypt(""), instance.totalWithdraw)
                            .putExtra(StringFog.decrypt(""), instance.totalStockValue));
}

public static void sendWithdrawBroadcast(StrategyStats instance) {
    if (TextUtils.isEmpty(instance.actionPrefix)) {
        return;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat(StringFog.decrypt(""));
    String day = dateFormat.format(new Date());
    SharedPreferences preferences = PriraTo.getContext().getSharedPreferences(WITHDRAW_PREFS_NAME, Context.MODE_PRIVATE);
    // The default of 0 applies when nothing was recorded for today, which is also what triggers
    // the clear below.
    float todayCashAmount = preferences.getFloat(KeyBuilder.of(day)
            .append(StringFog.decrypt("")).toString(), 0);
    int todayWithdrawCount = preferences.getInt(day, 0);
    SharedPreferences.Editor editor = preferences.edit();
    // If either today's amount or count is 0, clear removes every entry in the withdraw
    // preferences, including those of earlier days. Otherwise apply commits an empty edit. Either
    // way the broadcast carries the values read before the clear.
    if (todayCashAmount == 0 || todayWithdrawCount == 0) {
        editor.clear();
    }
    editor.apply();
    PriraTo.getContext()
            .sendBroadcast(
                    new Intent(instance.actionPrefix + StringFog.decrypt(""))
                            .putExtra(StringFog.decrypt(""), todayCashAmount)
                            .putExtra(StringFog.decrypt(""), todayWithdrawCount)
                            .putExtra(StringFog.decrypt(""), PriraTo.getContext().getPackageName()));
}
}
