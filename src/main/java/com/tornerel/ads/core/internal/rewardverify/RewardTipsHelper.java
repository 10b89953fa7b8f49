/*
 * Shows a reward tip over a rewarded-ad activity that belongs to one of several ad SDKs, when
 * configuration allows it. startListening registers a lifecycle listener with ActivityTracker,
 * which keeps each newly created activity in a weak reference. checkNeedAddTips decides from the
 * tips config's white list whether the serving network qualifies; for MOBRAIN, APPLOVIN_MAX and
 * MOPUB that is the secondary line item's network. addRewardTips checks that the most recently
 * created activity's class name carries that network's package prefix, then shows the tip as a
 * custom view or a toast. Both public checks read shared state set by the listener and catch and
 * log their own failures.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tornerel.ads.R;
import com.tornerel.ads.core.api.ad.lifecycle.SimpleLifecycleListener;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adconfig.model.TipsConfig;
import com.tornerel.ads.core.internal.base.AdInstance;
import com.tornerel.ads.core.internal.lifecycle.ActivityTracker;

import java.lang.ref.WeakReference;

/**
 * One shared instance holds the latest activity, so tips target whichever activity was created
 * most recently while listening, whatever component created it.
 */
public class RewardTipsHelper {

    /**
     * Volatile together with the double-checked lock below lets other threads see a fully
     * constructed instance.
     */
    private static volatile RewardTipsHelper instance;
    /**
     * Held weakly so the helper never keeps a destroyed activity alive; it is null until the first
     * onCreate, and get() may return null later, and the resulting exception is caught in
     * addRewardTips.
     */
    private WeakReference<Activity> activityRef;

    private RewardTipsHelper() {

    }

    /**
     * Created lazily on first call; the second null check inside the lock stops two threads from
     * each creating an instance.
     */
    public static RewardTipsHelper getInstance() {
        if (instance == null) {
            synchronized (RewardTipsHelper.class) {
                if (instance == null) {
                    instance = new RewardTipsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only onCreate is overridden, so the reference tracks the last created activity, not the
     * resumed one; returning to an older activity does not update it.
     */
    private SimpleLifecycleListener lifecycleListener = new SimpleLifecycleListener() {
        @Override
        public void onCreate(@NonNull Activity activity) {
            activityRef = new WeakReference<>(activity);
            LogUtil.d("RewardTipsHelper", "CurrentActivity is : " + activityRef.get().getClass().getName());
        }
    };


    /**
     * Must run before the ad activity is created, otherwise activityRef will not point at that
     * activity when addRewardTips runs.
     */
    public void startListening() {
        LogUtil.d("RewardTipsHelper", "Start listening activity.");
        ActivityTracker.getInstance().addListener(lifecycleListener);
    }

    /***
     * 判断广告平台是否在白名单中，即是否需要添加提示
     */
    public boolean checkNeedAddTips(Network network, TipsConfig tipsConfig, AdInstance adInstance) {
        try {
            // A style id of 0 counts as missing configuration, so no tip is shown.
            if (tipsConfig == null || tipsConfig.getWhiteList() == null || tipsConfig.getStyleId() == 0) {
                LogUtil.e("RewardTipsHelper", "TipsConfig is null or White list is null or style id error.");
                return false;
            }
            LogUtil.d("RewardTipsHelper", "CheckNeedAddTips : " + network + ", white_list is : " + tipsConfig.getWhiteList());
            // These networks mediate other SDKs, so the id compared is the one from the secondary
            // line item that actually served the ad; a null item or network means no tip.
            if (network == Network.MOBRAIN || network == Network.APPLOVIN_MAX || network == Network.MOPUB) {
                SecondaryLineItem secondaryLineItem = adInstance.getSecondaryLineItem();
                if (secondaryLineItem == null || secondaryLineItem.getNetwork() == null) {
                    return false;
                }
                return tipsConfig.getWhiteList().contains(String.valueOf(adInstance.getSecondaryLineItem().getNetwork().getNetworkId()));
            } else {
                // Ids are compared as decimal strings, so a network id of 5 matches only if the
                // white list contains "5".
                return tipsConfig.getWhiteList().contains(String.valueOf(network.getNetworkId()));
            }
        } catch (Exception | Error e) {
            LogUtil.e("RewardTipsHelper", "checkNeedAddTips Fail");
        }
        return false;
    }

    /**
     * 添加提示框
     * 1.判断当前activity是否是渠道的广告
     * 2.检查tips相关信息
     * 3.展示提示框
     */
    public void addRewardTips(Network network, TipsConfig tipsConfig, AdInstance adInstance) {
        try {

            LogUtil.d("RewardTipsHelper", "Start add reward tips, style id is : " + tipsConfig.getStyleId());
            //判断当前activity是否为广告平台的激励视频广告activity
            boolean isSupport = false;
            // Mediator networks are swapped for the network that served the ad, so the switch
            // below sees a concrete SDK.
            if (network == Network.MOBRAIN || network == Network.APPLOVIN_MAX || network == Network.MOPUB) {
                network = adInstance.getSecondaryLineItem().getNetwork();
            }
            // The class name of the last created activity; its package prefix tells which SDK owns
            // the screen.
            String activityClassName = activityRef.get().getClass().getName();
            // A case sets isSupport only when the prefix matches, so a TOUTIAO ad with activity
            // com.bytedance.sdk.openadsdk.X passes, while the same network with a Kuaishou
            // activity on top does not.
            switch (network) {
                case TOUTIAO:
                    //头条
                    if (activityClassName.startsWith("com.bytedance.sdk.openadsdk")) {
                        isSupport = true;
                    }
                    break;
                case GDT:
                    //广点通优量汇
                    if (activityClassName.startsWith("com.qq.e.ads")) {
                        isSupport = true;
                    }
                    break;
                case KUAISHOU:
                    //快手
                    if (activityClassName.startsWith("com.kwad.sdk.api")) {
                        isSupport = true;
                    }
                    break;
                case BAIDU:
                    //百度
                    if (activityClassName.startsWith("com.baidu.mobads.sdk")) {
                        isSupport = true;
                    }
                    break;
                case UNITY:
                    //unity
                    if (activityClassName.startsWith("com.unity3d.services.ads")) {
                        isSupport = true;
                    }
                    break;
                case MINTEGRAL:
                    //mintegral
                    if (activityClassName.startsWith("com.mbridge.msdk.reward")) {
                        isSupport = true;
                    }
                    break;
                case YKY:
                    //yky
                    if (activityClassName.startsWith("com.tencent.klevin.ads")) {
                        isSupport = true;
                    }
                    break;
                case SIGMOB:
                    //sigmob
                    if (activityClassName.startsWith("com.sigmob.sdk")) {
                        isSupport = true;
                    }
                    break;
                case SAN:
                    //san
                    if (activityClassName.startsWith("com.san.") || activityClassName.startsWith("san.")) {
                        isSupport = true;
                    }
                    break;
                // Networks without a case here never get a tip, even if they are on the white
                // list.
                default:
                    LogUtil.d("RewardTipsHelper", "UnSupport netWork or packageName is error.");
                    break;
            }
            if (isSupport) {
                LogUtil.d("RewardTipsHelper", "Support add rewardAd tip.");
                showTipsByStyle(tipsConfig);
            }
        } catch (Exception | Error e) {
            LogUtil.e("RewardTipsHelper", "addRewardTips Fail");
        }
    }


    /**
     * Style 1 adds an inflated view to the activity and style 2 shows a toast; any other id only
     * logs.
     */
    private void showTipsByStyle(TipsConfig tipsConfig) {
        //根据tips_style 来进行判断显示何种UI
        switch (tipsConfig.getStyleId()) {
            case 1:
                //自定义视图
                addCustomView(tipsConfig);
                break;
            case 2:
                //toast格式
                Toast toast = Toast.makeText(activityRef.get(), tipsConfig.getTipsText(), Toast.LENGTH_LONG);
                toast.show();
                // Showing the same toast again after 6000 ms on the main looper gives the tip a
                // second appearance after the first long toast ends.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 6000);
                break;
            default:
                LogUtil.d("RewardTipsHelper", "Unsupported ad style");
                break;
        }
    }

    private void addCustomView(TipsConfig tipsConfig) {
        LogUtil.d("RewardTipsHelper", "addCustomView.");
        // android.R.id.content is a FrameLayout subclass holding the activity's content, which is
        // why FrameLayout.LayoutParams are used below.
        ViewGroup rootView = activityRef.get().getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with no parent, so the layout root's own layout params are dropped and the
        // params built below apply.
        ViewGroup desc = (ViewGroup) LayoutInflater.from(activityRef.get()).inflate(R.layout.rewardvideoad_tip, null);
        // An empty or null tip text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(tipsConfig.getTipsText())) {
            TextView title = desc.findViewById(R.id.reward_video_tip_desc);
            title.setText(tipsConfig.getTipsText());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is a fifth of the screen height, e.g. 1920 px gives 384 px; no gravity is
        // set, so the view sits at the top-start corner offset by that margin.
        params.setMargins(0, ScreenUtil.getScreenHeight(activityRef.get()) / 5, 0, 0);

        // Added as the last child, so it draws above the ad SDK's own content; this needs the UI
        // thread, and a failure here is caught by addRewardTips.
        rootView.addView(desc, params);

    }
}
