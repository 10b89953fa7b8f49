/*
 * Static, process-wide helpers shared by the AppLovin MAX adapters: one-time SDK initialization
 * with a queue of waiting callbacks, reading the ad unit and manifest key, turning MaxError into
 * TorneRel AdError categories, logging served ads and building SecondaryLineItem records from them.
 * The init handshake runs in three steps: init starts the SDK once, registerInitListener either
 * runs a callback at once or queues it, and the SDK's completion callback sets sdkInitialized and
 * then drains the queue. Registration and notification both lock the class, so a callback is
 * either queued before the drain or run directly afterwards. Every other method is stateless.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppLovinMaxHelper {
    public static String getSdkVersion() {
        return AppLovinSdk.VERSION;
    }

    public static String getMediationVersion() {
        return "11.0.0.0";
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static final String TAG = "AppLovinMaxHelper";
    /**
     * Set only in the SDK's completion callback and never reset; once true, registerInitListener
     * runs callbacks immediately instead of queueing them.
     */
    private static boolean sdkInitialized;
    /**
     * Ensures initializeSdk is called at most once per process; because init is synchronized, two
     * concurrent calls cannot both pass the check.
     */
    private static boolean initStarted;
    /**
     * Created lazily on the first queued registration; it holds callbacks only until the SDK
     * finishes, and notifyInitListeners then empties it.
     */
    private static List<SdkInitializationListener> initListeners;

    public static synchronized void init(Activity activity) {
        LogUtil.d(TAG,
                "AppLovin Max SDK Version: " + getSdkVersion() +
                        ", Mediation SDK Version: " + getMediationVersion() +
                        ", TorneRel Version Must >= 2.1.9");
        // Second and later calls only write the version log line and leave the SDK untouched.
        if (!initStarted) {
            // The mediation provider and verbose logging are set before initializeSdk so that they
            // are already in place for that initialization.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(isDebugMode());
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration config) {
                    LogUtil.d(TAG, "onSdkInitialized, countryCode: " + config.getCountryCode());
                    // The flag is set before notifying, so a callback that registers again while
                    // the queue is being drained runs directly instead of being added to the list
                    // under iteration.
                    AppLovinMaxHelper.sdkInitialized = true;
                    AppLovinMaxHelper.notifyInitListeners();
                }
            });
            initStarted = true;
        }
    }

    /**
     * Applied to the SDK instance obtained from the application context, so the setting does not
     * depend on which Activity or Context the caller passes.
     */
    public static void setMuted(String tag, Context context, boolean isMuted) {
        LogUtil.d(tag, "AdConfig muted: " + isMuted);
        AppLovinSdk.getInstance(context.getApplicationContext()).getSettings().setMuted(isMuted);
    }

    private static boolean isDebugMode() {
        // Verbose SDK logging follows the TorneRel debug-mode switch for the APPLOVIN_MAX network.
        boolean isDebugMode = TorneRelAds.getDefault().isNetworkDebugMode(Network.APPLOVIN_MAX);
        LogUtil.d(TAG, "isDebugMode: " + isDebugMode);
        return isDebugMode;
    }

    public static synchronized void registerInitListener(SdkInitializationListener listener) {
        // A null listener is ignored and never queued.
        if (listener == null) {
            return;
        }

        // The callback runs synchronously on the caller's thread while the class lock is held.
        if (sdkInitialized) {
            listener.onSdkInitialized();
        } else {
            if (initListeners == null) {
                initListeners = new ArrayList<>();
            }
            // Registering the same instance twice adds it once; each feed-list load passes a new
            // anonymous listener, so separate loads are all queued.
            if (!initListeners.contains(listener)) {
                initListeners.add(listener);
            }
        }
    }

    private static synchronized void notifyInitListeners() {
        // Each queued callback fires once; the list is cleared after the loop, so a later init
        // event would find nothing to notify.
        if (initListeners != null && !initListeners.isEmpty()) {
            for (SdkInitializationListener listener : initListeners) {
                if (listener != null) {
                    listener.onSdkInitialized();
                }
            }
            initListeners.clear();
        }
    }

    public static String getAdUnitId(Map<String, String> serverExtras) {
        // Returns null when the server extras carry no "adunit_id"; no default value is
        // substituted.
        String result = serverExtras.get("adunit_id");
        LogUtil.d(TAG, "adunit_id: " + result);
        return result;
    }

    public static void setGdprConsent(Context context) {
        // Forwards TorneRel's stored GDPR consent flag unchanged to AppLovin's privacy settings.
        boolean hasUserConsent = TorneRelAds.getDefault().isGdprConsent();
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    public static boolean hasAppLovinKeyMetaData(Context context) {
        boolean hasMetaData = false;
        // Any exception or error while reading the manifest is swallowed, leaving the result
        // false; a key that is absent or empty also gives false.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                String key = bundle.getString("applovin.sdk.key");
                hasMetaData = !TextUtils.isEmpty(key);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return hasMetaData;
    }

    public static AdError getAppLovinKeyNotSetError() {
        return AdError.INVALID_REQUEST().appendError("meta-data [applovin.sdk.key] Not Set In AndroidManifest.xml");
    }

    public static String getMaxErrorDesc(MaxError error) {
        return "[Code: " + error.getCode() + ", Message: " + error.getMessage() + ", AdLoadFailureInfo" + error.getAdLoadFailureInfo() + "]";
    }

    public static AdError getAdError(MaxError error) {
        AdError adError;
        // Several codes share a category, and any code not listed falls back to INTERNAL_ERROR;
        // for example, 204 becomes NO_FILL and 12345 becomes INTERNAL_ERROR.
        switch (error.getCode()) {
            case -1009:
                adError = AdError.NETWORK_ERROR();
                break;
            case -22:
            case -8:
            case -7:
                adError = AdError.INVALID_REQUEST();
                break;
            case -1001:
            case -500:
                adError = AdError.TIMEOUT();
                break;
            case -300:
            case 204:
                adError = AdError.NO_FILL();
                break;
            default:
                adError = AdError.INTERNAL_ERROR();
                break;
        }

        // The raw code is appended so that it survives the mapping to a broader category.
        return adError.appendError(error.getCode());
    }

    /**
     * Reads every field from the ad without null checks, so the ad must be non-null.
     */
    public static void logMaxAd(String tag, String msg, MaxAd ad) {
        StringBuilder logSb = new StringBuilder();
        logSb.append(msg)
                .append(", Format: ").append(ad.getFormat().getLabel())
                .append(", AdUnitId: ").append(ad.getAdUnitId())
                .append(", NetworkName: ").append(ad.getNetworkName())
                .append(", NetworkPlacement: ").append(ad.getNetworkPlacement())
                .append(", Placement: ").append(ad.getPlacement())
                .append(", CreativeId: ").append(ad.getCreativeId())
                .append(", Revenue: ").append(ad.getRevenue())
                .append(", Class: ").append(ad.getClass().getName());
        LogUtil.d(tag, logSb.toString());
    }

    public static SecondaryLineItem generateSecondaryLineItem(String tag, MaxAd ad) {
        Network network = fromNetworkName(ad.getNetworkName());
        // AppLovin and AppLovin Exchange ads report the MAX ad unit id; every other network
        // reports its own placement id.
        String adUnitId = network == Network.APPLOVIN || network == Network.APPLOVIN_EXCHANGE ?
                ad.getAdUnitId() : ad.getNetworkPlacement();
        // Revenue is scaled by 1000 to give eCPM, for example 0.0025 becomes 2.5; zero or negative
        // revenue becomes 0.
        double eCPM = ad.getRevenue() > 0 ? ad.getRevenue() * 1000 : 0;
        SecondaryLineItem lineItem = SecondaryLineItem.newBuilder()
                .setNetwork(network)
                .setAdUnitId(adUnitId)
                .seteCPM(eCPM)
                .build();
        LogUtil.d(tag, "generateSecondaryLineItem: " + lineItem);
        return lineItem;
    }

    public static Network fromNetworkName(String name) {
        // Names must match exactly, including case and spacing; any name not listed maps to
        // Network.UNKNOWN.
        switch (name) {
            case "AdColony":
                return Network.ADCOLONY;
            case "Google AdMob":
                return Network.ADMOB;
            case "AppLovin":
                return Network.APPLOVIN;
            case "Chartboost":
                return Network.CHARTBOOST;
            case "Facebook":
                return Network.FACEBOOK;
            case "Fyber":
                return Network.FYBER;
            case "Google Ad Manager":
                return Network.DFP;
            case "InMobi":
                return Network.INMOBI;
            case "IronSource":
                return Network.IRON_SOURCE;
            case "Maio":
                return Network.MAIO;
            case "Mintegral":
                return Network.MINTEGRAL;
            case "MoPub":
                return Network.MOPUB;
            case "Nend":
                return Network.NEND;
            case "Pangle":
                return Network.PANGLE;
            case "Tapjoy":
                return Network.TAPJOY;
            case "Unity Ads":
                return Network.UNITY;
            case "Vungle":
                return Network.VUNGLE;
            case "APPLOVIN_EXCHANGE":
                return Network.APPLOVIN_EXCHANGE;
        }
        return Network.UNKNOWN;
    }
}
