/*
 * Enumerates the ad networks, each with a numeric id and a display name; fromId maps a stored id
 * back to its constant by scanning values().
 */
package com.tornerel.ads.core.api.model;

/**
 * The ad networks, by the ids that the ad-unit config and the app's ad reports use.
 */
public enum Network {
    UNKNOWN(0, "Unknown"),
    ADCOLONY(1, "AdColony"),
    ADMOB(2, "AdMob"),
    APPLOVIN(3, "AppLovin"),
    CHARTBOOST(4, "Chartboost"),
    FACEBOOK(5, "Facebook"),
    IRON_SOURCE(6, "IronSource"),
    MOPUB(7, "MoPub"),
    UNITY(8, "Unity"),
    MARKETPLACE(9, "Marketplace"),
    FYBER(10, "Fyber"),
    INMOBI(11, "InMobi"),
    VUNGLE(12, "Vungle"),
    DFP(13, "DFP"),
    CREATIVE(14, "Creative"),
    DAP(15, "DAP"),
    BAIDU(16, "Baidu"),
    DISPLAYIO(17, "DisplayIO"),
    TOUTIAO(18, "Toutiao"),
    GDT(19, "GDT"),
    AMAZON(20, "Amazon"),
    FLURRY(21, "Flurry"),
    TAPJOY(22, "Tapjoy"),
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit.
     */
    _360(23, "360"),
    XIAOMI(24, "Xiaomi"),
    _4399(25, "4399"),
    OPPO(26, "OPPO"),
    VIVO(27, "VIVO"),
    MINTEGRAL(28, "Mintegral"),
    NEND(29, "Nend"),
    ADGENERATION(30, "AdGeneration"),
    MAIO(31, "Maio"),
    ALIGAMES(32, "AliGames"),
    CRITEO(33, "Criteo"),
    ZHONGHUI_ADS(34, "ZhongHuiAds"),
    TMS(35, "TMS"),
    FIVE(36, "Five"),
    KUAISHOU(37, "KuaiShou"),
    IMOBILE(38, "iMobile"),
    PANGLE(39, "Pangle"),
    SIGMOB(40, "Sigmob"),
    PREBID(41, "Prebid"),
    OUPENG(42, "OuPeng"),
    APPNEXUS(43, "AppNexus"),
    IFLY(44, "iFly"),
    TUIA(45, "TuiA"),
    YOUDAO(46, "Youdao"),
    APPLOVIN_MAX(47, "AppLovinMax"),
    MOBRAIN(48, "Mobrain"),
    ALIBC(49, "AliBC"),
    QTT(50, "QTT"),
    LINKAI(51, "LinkAI"),
    JAD(52, "JAD"),
    YKY(53, "YKY"),
    TOPON(54, "TopOn"),
    MEISHU(55, "MeiShu"),
    TRADPLUS(56, "TradPlus"),
    APPLOVIN_EXCHANGE(57, "AppLovinExchange"),
    /**
     * Ids run without gaps from 0 to 58; a new constant needs an id that no other constant has, or
     * fromId returns only the first match.
     */
    SAN(58, "San");

    /**
     * This id is what reports carry under "nw" and "snw" in TorneRelAdsTracker.putLineItem, so
     * changing it changes what reports send for that network.
     */
    private final int networkId;
    private final String networkName;

    Network(int networkId, String networkName) {
        this.networkId = networkId;
        this.networkName = networkName;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * A linear scan over the constants; an id with no match, such as 59 or -1, gives UNKNOWN
     * rather than null, so callers need no null check.
     */
    public static Network fromId(int networkId) {
        for (Network network : values()) {
            if (network.networkId == networkId) {
                return network;
            }
        }
        return UNKNOWN;
    }
}
