/*
 * Static helpers shared by the TradPlus adapters: they read app and ad unit ids from server
 * extras, start the TradPlus SDK once per process, turn TPAdError codes into TorneRel AdError
 * categories and build a SecondaryLineItem from a served ad's TPAdInfo. The only shared state is
 * the initialized flag, which makes init idempotent. generateSecondaryLineItem takes the eCPM
 * field that matches the TorneRel oversea setting and resolves the serving network through a fixed
 * id table. Mintegral ads take their unit id from the ad's config when one is present.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.Map;

public class TradPlusHelper {
    public static String getMediationVersion() {
        return "6.9.80.1.1";
    }

    public static String getSdkVersion() {
        return "6.9.80.1";
    }

    private static final String TAG = "TradPlusHelper";
    /**
     * Set inside the synchronized init just before initSdk, so the SDK is started at most once;
     * later calls with a different app id only log it.
     */
    private static boolean initialized;

    public static String getAppId(Map<String, String> serverExtras) {
        // Returns null when "app_id" is absent; the value is passed straight to init without
        // validation.
        String result = serverExtras.get("app_id");
        LogUtil.d(TAG, "app_id: " + result);
        return result;
    }

    public static String getAdUnitId(Map<String, String> serverExtras) {
        // Returns null when "adunit_id" is absent; no default value is used.
        String result = serverExtras.get("adunit_id");
        LogUtil.d(TAG, "adunit_id: " + result);
        return result;
    }

    public static synchronized void init(Context context, String appId) {
        LogUtil.d(TAG,
                "TradPlus SDK Version: " + getSdkVersion() +
                        ", Mediation SDK Version: " + getMediationVersion() +
                        ", TorneRel Version Must >= 2.7.1");
        LogUtil.d(TAG, "init, appId is : " + appId);
        // Logged because the same oversea flag decides later which eCPM field
        // generateSecondaryLineItem parses.
        LogUtil.d(TAG, "isOversea SDK: " + TorneRelAds.getDefault().isOverseaSdk());
        if (!initialized) {
            initialized = true;
            TradPlusSdk.initSdk(context, appId);
        }
    }

    public static AdError getAdError(TPAdError error) {
        AdError adError;
        // Codes are grouped into five categories, and anything unlisted becomes INTERNAL_ERROR;
        // for example, 11 gives NO_FILL and 6 gives NETWORK_ERROR.
        switch (error.getErrorCode()) {
            case 3:
                adError = AdError.TIMEOUT();
                break;
            case 4:
            case 9:
            case 12:
            case 13:
            case 15:
            case 17:
            case 101:
            case 102:
                adError = AdError.INVALID_REQUEST();
                break;
            case 5:
            case 11:
                adError = AdError.NO_FILL();
                break;
            case 6:
            case 7:
                adError = AdError.NETWORK_ERROR();
                break;
            default:
                adError = AdError.INTERNAL_ERROR();
                break;

        }
        // Both the raw code and TradPlus's message are appended, so the original detail survives
        // the broader category.
        return adError.appendError(error.getErrorCode(), error.getErrorMsg());
    }

    public static SecondaryLineItem generateSecondaryLineItem(String tag, TPAdInfo tpAdInfo) {
        // Stays 0 when the chosen field is not a parsable number, because the
        // NumberFormatException is caught and only printed.
        float eCPM = 0;
        try {
            // In oversea mode the ecpm field is parsed; otherwise the ecpmcny field is used.
            if (TorneRelAds.getDefault().isOverseaSdk()) {
                eCPM = Float.parseFloat(tpAdInfo.ecpm);
            } else {
                eCPM = Float.parseFloat(tpAdInfo.ecpmcny);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Network network = networkFromAdNetworkId(tpAdInfo.adNetworkId);
        String adUnitId = tpAdInfo.adSourceId;
        // Mintegral uses the unit id from configBean when that is non-null and falls back to
        // adSourceId; every other network always uses adSourceId.
        if (network == Network.MINTEGRAL) {
            adUnitId = tpAdInfo.configBean != null ? tpAdInfo.configBean.getUnitId() : tpAdInfo.adSourceId;
        }
        SecondaryLineItem lineItem = SecondaryLineItem.newBuilder()
                .setNetwork(network)
                .setAdUnitId(adUnitId)
                .seteCPM(eCPM)
                .build();
        LogUtil.d(tag, "generateSecondaryLineItem: " + lineItem);
        return lineItem;
    }

    private static Network networkFromAdNetworkId(String adNetworkId) {
        // The id is matched as an exact string, for example "18" gives MINTEGRAL, which triggers
        // the unit id override above; unlisted ids such as "8" give UNKNOWN.
        switch (adNetworkId) {
            case "1":
                return Network.FACEBOOK;
            case "2":
                return Network.ADMOB;
            case "3":
                return Network.MOPUB;
            case "4":
                return Network.ADCOLONY;
            case "5":
                return Network.UNITY;
            case "6":
                return Network.TAPJOY;
            case "7":
                return Network.VUNGLE;
            case "9":
                return Network.APPLOVIN;
            case "10":
                return Network.IRON_SOURCE;
            case "15":
                return Network.CHARTBOOST;
            case "16":
                return Network.GDT;
            case "17":
                return Network.TOUTIAO;
            case "18":
                return Network.MINTEGRAL;
            case "19":
                return Network.PANGLE;
            case "20":
                return Network.KUAISHOU;
            case "21":
                return Network.SIGMOB;
            case "23":
                return Network.INMOBI;
            case "24":
                return Network.FYBER;
            case "25":
                return Network.YOUDAO;
            case "31":
                return Network.MAIO;
            case "32":
                return Network.CRITEO;
            case "43":
                return Network.BAIDU;
            case "44":
                return Network.YKY;
            default:
                return Network.UNKNOWN;
        }
    }
}
