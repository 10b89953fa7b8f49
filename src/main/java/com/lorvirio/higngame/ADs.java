/*
 * Holds string codes for ad types and ad SDKs and converts codes from one numbering to another.
 * transType maps the TYPE_ numbering onto the AD_TYPE_ numbering, and transSdkName maps each
 * AD_SDK_ code onto a second code table. The class keeps no state, and both methods are pure
 * lookups on their argument.
 */
package com.lorvirio.higngame;

public class ADs {
    // AdType
    static final String AD_TYPE_BANNER = "0";
    /**
     * Together with AD_TYPE_BANNER above, the AD_TYPE_ codes are what transType returns. They
     * share digit strings with the TYPE_ codes below but not meanings: "1" here is interstitial,
     * while TYPE_BANNER is "1".
     */
    static final String AD_TYPE_INTERSTITIAL = "1";
    static final String AD_TYPE_REWARD = "2";
    static final String AD_TYPE_NATIVE = "3";
    static final String AD_TYPE_UNKNOWN = "4";
    static final String AD_TYPE_SPLASH = "5";
    static final String AD_TYPE_FEED_LIST = "6";
    //    AdSDK
    static final String AD_SDK_ADCOLONY = "1";
    static final String AD_SDK_ADMOB = "2";
    static final String AD_SDK_APPLOVIN = "3";
    static final String AD_SDK_CHARTBOOST = "4";
    static final String AD_SDK_FACEBOOK = "5";
    static final String AD_SDK_IRON_SOURCE = "6";
    static final String AD_SDK_MOPUB = "7";
    static final String AD_SDK_UNITY = "8";
    static final String AD_SDK_DSPMOB = "9";
    static final String AD_SDK_FYBER = "10";
    static final String AD_SDK_INMOBI = "11";
    static final String AD_SDK_VUNGLE = "12";
    static final String AD_SDK_DFP = "13";
    static final String AD_SDK_CREATIVE = "14";
    static final String AD_SDK_DAP = "15";
    static final String AD_SDK_BAIDU = "16";
    static final String AD_SDK_DISPLAYIO = "17";
    static final String AD_SDK_TOUTIAO = "18";
    static final String AD_SDK_GDT = "19";
    static final String AD_SDK_AMAZON = "20";
    static final String AD_SDK_FLURRY = "21";
    static final String AD_SDK_TAPJOY = "22";
    static final String AD_SDK_360 = "23";
    static final String AD_SDK_VIVO = "27";
    static final String AD_SDK_OPPO = "26";
    static final String AD_SDK_XIAOMI = "24";
    static final String AD_SDK_4399 = "25";
    static final String AD_SDK_MOBVISTA = "28";
    static final String AD_SDK_NEND = "29";
    static final String AD_SDK_ADGENERATION = "30";
    static final String AD_SDK_MAIO = "31";
    static final String AD_SDK_ALI_GAMES = "32";
    static final String AD_SDK_CRITEO = "33";
    static final String AD_SDK_ZHONGHUI_ADS = "34";
    static final String AD_SDK_TMS = "35";
    static final String AD_SDK_FIVE = "36";
    static final String AD_SDK_KUAI_SHOU = "37";
    static final String AD_SDK_IMOBILE = "38";
    static final String AD_SDK_PANGLE = "39";
    static final String AD_SDK_SIGMOB = "40";
    static final String AD_SDK_PREBID = "41";
    static final String AD_SDK_OUPENG = "42";
    static final String AD_SDK_APPNEXUS = "43";
    static final String AD_SDK_IFLY = "44";
    static final String AD_SDK_TUIA = "45";
    static final String AD_SDK_YOUDAO = "46";
    static final String AD_SDK_APPLOVIN_MAX = "47";
    static final String AD_SDK_MOBRAIN = "48";
    static final String AD_SDK_AppLovin_Exchange = "57";
    static final String AD_SDK_TradPlus = "56";
    static final String AD_SDK_MeiShu = "55";
    static final String AD_SDK_TopOn = "54";
    static final String AD_SDK_YKY = "53";
    static final String AD_SDK_JAD = "52";

    static final String AD_SDK_LINKAI = "51";
    static final String AD_SDK_QTT = "50";
    static final String AD_SDK_ALIBC = "49";
    /**
     * AD_SDK_UNKNOWN "0" has no case in transSdkName and so falls through to the default return.
     */
    static final String AD_SDK_UNKNOWN = "0";

    /**
     * TYPE_ codes are what transType accepts. The values "5" and "6" are not defined here, and
     * like TYPE_UNKNOWN they fall through to AD_TYPE_UNKNOWN.
     */
    static final String TYPE_UNKNOWN = "0";
    static final String TYPE_BANNER = "1";
    static final String TYPE_INTERSTITIAL = "2";
    static final String TYPE_NATIVE = "3";
    static final String TYPE_REWARD = "4";
    static final String TYPE_SPLASH = "7";
    static final String TYPE_FEED_LIST = "8";

    /**
     * Returns the AD_TYPE_ code for a TYPE_ code. For example, TYPE_REWARD "4" gives
     * AD_TYPE_REWARD "2" and TYPE_SPLASH "7" gives "5". Any other string, including TYPE_UNKNOWN
     * "0", gives AD_TYPE_UNKNOWN "4". A null argument throws NullPointerException, because a
     * switch on a String dereferences it.
     */
    public static String transType(String type) {
        switch (type) {
            case TYPE_BANNER:
                return AD_TYPE_BANNER;
            case TYPE_INTERSTITIAL:
                return AD_TYPE_INTERSTITIAL;
            case TYPE_NATIVE:
                return AD_TYPE_NATIVE;
            case TYPE_REWARD:
                return AD_TYPE_REWARD;
            case TYPE_SPLASH:
                return AD_TYPE_SPLASH;
            case TYPE_FEED_LIST:
                return AD_TYPE_FEED_LIST;
        }
        return AD_TYPE_UNKNOWN;
    }

    // Maps an AdSDK code to its counterpart code; unknown codes map to "99"
    public static String transSdkName(String name) {
        // Matching is on the exact string, so " 1" or "01" does not match "1", and a null name
        // throws NullPointerException as in transType. For example, AD_SDK_ADCOLONY "1" returns
        // "9", while input "9" (AD_SDK_DSPMOB) returns "22", so a returned code read back as input
        // names a different SDK.
        switch (name) {
            case "1":
                return "9";
            case "2":
                return "2";
            case "3":
                return "4";
            case "4":
                return "10";
            case "5":
                return "3";
            case "6":
                return "8";
            case "7":
                return "0";
            case "8":
                return "6";
            case "9":
                return "22";
            case "10":
                return "18";
            case "11":
                return "17";
            case "12":
                return "11";
            case "13":
                return "1";
            case "14":
                return "31";
            case "15":
                return "32";
            case "16":
                return "26";
            case "17":
                return "12";
            case "18":
                return "19";
            case "19":
                return "20";
            case "20":
                return "33";
            case "21":
                return "34";
            case "22":
                return "35";
            case "23"://360
                return "24";
            // The cases for "25" and "24" appear out of numeric order; this does not change any
            // result, because each label is distinct.
            case "25"://4399
                return "25";
            case "24":
                return "30";
            case "26":
                return "28";
            case "27":
                return "29";
            case "28":
                return "27";
            case "29":
                return "36";
            case "30":
                return "38";
            case "31":
                return "39";
            case "32":
                return "40";
            case "33":
                return "44";
            case "34":
                return "45";
            case "35":
                return "46";
            case "36":
                return "47";
            case "37":
                return "48";
            case "38":
                return "51";
            case "39":
                return "49";
            case "40":
                return "52";
            case "41":
                return "53";
            case "42":
                return "54";
            case "43":
                return "55";
            case "44":
                return "56";
            case "45":
                return "42";
            case "46":
                return "57";
            case "47":
                return "5";
            case "48":
                return "37";
            case "49":
                return "58";
            case "50":
                return "59";
            case "51":
                return "60";
            case "52":
                return "61";
            case "53":
                return "50";
            case "54":
                return "62";
            case "55":
                return "64";
            case "56":
                return "63";
            case "57":
                return "65";
        }
        return "99";
    }


}
