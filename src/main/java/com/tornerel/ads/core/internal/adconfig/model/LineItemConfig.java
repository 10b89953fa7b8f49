/*
 * Holds one ad line item from an ad configuration. fromJson reads a JSON object into the fields,
 * turns the network "param" value into a string map of server extras, and converts the three
 * request times from seconds to milliseconds. The adUnit, the timeouts and the banner refresh
 * interval are package-private and not set by fromJson, so they keep their defaults until written
 * from within the package. The eCPM used for sorting and display comes from a chain: a positive
 * updated value, else a positive configured ecpm, else the line-item eCPM. Each setter that
 * changes one of these rebuilds the cached description.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.internal.adconfig.model.frequency.FrequencyCap;
import com.tornerel.ads.core.internal.adconfig.model.frequency.FrequencyWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the raw Comparable, so compareTo casts its argument to LineItemConfig and throws
 * ClassCastException for any other type.
 */
public class LineItemConfig implements ILineItem, Comparable {
    private AdType adType;
    private BannerAdSize bannerAdSize;
    private Network network;
    private String networkClassName;
    private String networkParams;
    private Map<String, String> serverExtras;
    private String ecpmText;
    /**
     * Parsed from ecpmText. Zero means unset, which makes getBaseEcpm fall back to network_ecpm.
     */
    private float ecpm;
    private String network_ecpmText;
    /**
     * Parsed from the "lineitem_ecpm" key. It is used only when ecpm is not positive.
     */
    private float network_ecpm;
    /**
     * Defaults to 1 when the JSON has no priority. Lower values sort first in compareByPriority.
     */
    private int priority;
    private int ratio;
    /**
     * Becomes true only when the "header_bidding" server extra parses to exactly 1. When true,
     * equals skips the eCPM text fields.
     */
    private boolean headerBidding;

    private String name;
    /**
     * Read from the "id" key. getId returns lineItemId, not this value.
     */
    private String configId;
    private String lineItemId;
    private FrequencyCap impCap; // 频次控制
    private FrequencyWindow impPace; // 均匀配单控制
    /**
     * Not assigned in this class, so it is null until set from within the package. getAdUnit, the
     * MARKETPLACE branch of getNetworkAdUnitId and toDebugString read it.
     */
    AdUnit adUnit;

    /**
     * These three values are not read from JSON and default to 0.
     */
    int requestTimeOut;
    int headerBiddingTimeOut;
    int bannerRefreshInterval;

    /**
     * Held in milliseconds, like the other two request times, after fromJson multiplies the JSON
     * seconds by 1000.
     */
    private int requestErrorTime;
    private int requestFreezeTime; // 请求冻结的时间
    private int requestInvalidTime;

    private String description;
    private String callbackUrl;
    private String upUrl;

    private int sequence;
    /**
     * Overrides the base eCPM while it is positive. Zero means there is no override.
     */
    private float updatedEcpm;
    private boolean eventTrackEnabled = true;
    private String tId;
    private String networkSdkVersion;
    private String mediationVersion;
    private int loadedCount;

    /**
     * Private, so instances come only from create() or fromJson().
     */
    private LineItemConfig() {

    }

    /**
     * Returns a config with every field at its default, so serverExtras and description stay null
     * until set.
     */
    public static LineItemConfig create() {
        return new LineItemConfig();
    }

    public void setNetworkSdkVersion(String networkSdkVersion) {
        this.networkSdkVersion = networkSdkVersion;
    }

    @Override
    public String getNetworkSdkVersion() {
        return networkSdkVersion;
    }

    public void setMediationVersion(String mediationVersion) {
        this.mediationVersion = mediationVersion;
    }

    @Override
    public String getMediationVersion() {
        return mediationVersion;
    }

    /**
     * A null json yields an empty config. The order of steps matters: networkParams must be set
     * before parseNetworkParams, serverExtras before the header_bidding check, and name, network,
     * priority, ecpm and ratio before buildDescription runs at the end.
     */
    public static LineItemConfig fromJson(JSONObject json) {
        LineItemConfig lineItemConfig = new LineItemConfig();
        if (json != null) {
            lineItemConfig.configId = json.optString("id");
            lineItemConfig.name = json.optString("name");
            // optInt returns 0 when "ad_type" is missing, so a missing type maps through
            // AdType.from(0).
            lineItemConfig.adType = AdType.from(json.optInt("ad_type"));
            // A missing "banner_size" passes -1 to getSize instead of 0.
            lineItemConfig.bannerAdSize = BannerAdSize.getSize(json.optInt("banner_size", -1));
            JSONObject networkObj = json.optJSONObject("network");
            if (networkObj != null) {
                lineItemConfig.network = Network.fromId(networkObj.optInt("id"));
                lineItemConfig.networkClassName = networkObj.optString("class");
                // "param" may hold a JSON object or a string. JSONObject.toString gives its JSON
                // text, which parseNetworkParams parses again. When the key is absent,
                // networkParams stays null.
                Object objectParams = networkObj.opt("param");
                if (objectParams != null) {
                    lineItemConfig.networkParams = objectParams.toString();
                }
            }

            // parseNetworkParams returns a new map in every case, so serverExtras is non-null
            // after this line.
            lineItemConfig.serverExtras = lineItemConfig.parseNetworkParams();

            try {
                Map<String, String> serverExtras = lineItemConfig.getServerExtras();
                if (serverExtras.containsKey("header_bidding")) {
                    String headerBiddingStr = serverExtras.get("header_bidding");
                    if (!TextUtils.isEmpty(headerBiddingStr)) {
                        // The value is trimmed before parsing. "1" and " 1 " give true and "2"
                        // gives false. A value such as "yes" throws NumberFormatException, which
                        // the catch below absorbs, leaving headerBidding false.
                        lineItemConfig.headerBidding = Integer.valueOf(headerBiddingStr.trim()) == 1;
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            lineItemConfig.priority = json.optInt("priority", 1);
            lineItemConfig.ecpmText = json.optString("ecpm");
            if (!TextUtils.isEmpty(lineItemConfig.ecpmText)) {
                // This parse is outside a try block, unlike header_bidding, so a non-numeric
                // "ecpm" such as "abc" throws out of fromJson. "1.5" gives 1.5f.
                lineItemConfig.ecpm = Float.valueOf(lineItemConfig.ecpmText);
            }
            lineItemConfig.network_ecpmText = json.optString("lineitem_ecpm");
            if (!TextUtils.isEmpty(lineItemConfig.network_ecpmText)) {
                lineItemConfig.network_ecpm = Float.valueOf(lineItemConfig.network_ecpmText);
            }
            lineItemConfig.ratio = json.optInt("ratio");

            lineItemConfig.lineItemId = json.optString("lineitem_id");
            lineItemConfig.impCap = FrequencyCap.parse(json.optJSONObject("imp_cap"));
            lineItemConfig.impPace = FrequencyWindow.parse(json.optJSONObject("imp_pace"));

            // The JSON values are in seconds. Multiplying by 1000 gives milliseconds, so 30
            // becomes 30000. A missing key gives 0.
            lineItemConfig.requestErrorTime = json.optInt("request_error_time") * 1000;
            lineItemConfig.requestFreezeTime = json.optInt("request_freeze_time") * 1000;
            lineItemConfig.requestInvalidTime = json.optInt("request_invalid_time") * 1000;

            // optString returns "" for a missing key, so callbackUrl and upUrl are non-null after
            // fromJson.
            lineItemConfig.callbackUrl = json.optString("cb");
            lineItemConfig.upUrl = json.optString("up");

            lineItemConfig.buildDescription();
        }
        return lineItemConfig;
    }

    /**
     * Uses getEcpm, so the text reflects any updated eCPM, and it requires network to be set. Raw
     * networkParams are appended except for MARKETPLACE and CREATIVE. Name "A", priority 2, eCPM
     * 1.5 and ratio 10 give "A(<network name>): priority-2, eCPM-1.5, ratio-10".
     */
    private void buildDescription() {
        if (isNetworkParamsUsed()) {
            description = name
                    + "(" + network.getNetworkName() + "): priority-" + priority + ", eCPM-"
                    + getEcpm() + ", ratio-" + ratio + ", " + networkParams;
        } else {
            description = name
                    + "(" + network.getNetworkName() + "): priority-" + priority + ", eCPM-"
                    + getEcpm() + ", ratio-" + ratio;
        }
    }

    /**
     * Keeps ecpmText in step with ecpm, which equals compares. For example, 2 becomes "2.0". The
     * description is then rebuilt with the new value.
     */
    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
        this.ecpmText = String.valueOf(this.ecpm);
        buildDescription();
    }

    @Override
    public IAdUnit getAdUnit() {
        return getAdUnitInfo();
    }

    public String getConfigId() {
        return configId;
    }

    @Override
    public String getId() {
        return lineItemId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    @Override
    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    public String getNetworkClassName() {
        return networkClassName;
    }

    /**
     * MARKETPLACE and CREATIVE are the only networks whose params are hidden from getNetworkParams
     * and the description.
     */
    private boolean isNetworkParamsUsed() {
        return (network != Network.MARKETPLACE && network != Network.CREATIVE);
    }

    public String getNetworkParams() {
        return isNetworkParamsUsed() ? networkParams : "";
    }

    @Override
    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    /**
     * Maps each top-level key to optString of its value, so numbers and nested objects become
     * their string form. {"zone_id":"z1","header_bidding":1} gives zone_id -> "z1" and
     * header_bidding -> "1". When the text is not valid JSON, the exception is caught and the map
     * stays empty.
     */
    private Map<String, String> parseNetworkParams() {
        if (TextUtils.isEmpty(networkParams)) {
            return new HashMap<>();
        } else {
            Map<String, String> params = new HashMap<>();
            try {
                JSONObject json = new JSONObject(networkParams);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = json.optString(key);
                    params.put(key, val);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            return params;
        }

    }

    /**
     * Picks the server-extra key that holds the network's own unit id. The result is null when
     * that key is missing. CREATIVE, AMAZON, TMS and any network without a case return lineItemId
     * instead.
     */
    @Override
    public String getNetworkAdUnitId() {
        String adUnitId = "";
        Map<String, String> params = getServerExtras();
        switch (getNetwork()) {
            case ADCOLONY:
                adUnitId = params.get("zone_id");
                break;
            case ADMOB:
                adUnitId = params.get("adunit_id");
                break;
            case APPLOVIN:
                adUnitId = params.get("zone_id");
                break;
            case CHARTBOOST:
                adUnitId = params.get("location");
                break;
            case FACEBOOK:
                adUnitId = params.get("placement_id");
                break;
            case IRON_SOURCE:
                adUnitId = params.get("instance_id");
                break;
            case MOPUB:
                adUnitId = params.get("adunit_id");
                break;
            case UNITY:
                adUnitId = params.get("placement_id");
                break;
            case MARKETPLACE:
                adUnitId = params.get("placement_id");
                // MARKETPLACE falls back to the ad unit's id when placement_id is null or empty,
                // which needs adUnit to be set at that point.
                if (TextUtils.isEmpty(adUnitId)) {
                    adUnitId = getAdUnitInfo().getId();
                }
                break;
            case FYBER:
                adUnitId = params.get("spot_id");
                break;
            case INMOBI:
                adUnitId = params.get("placement_id");
                break;
            case VUNGLE:
                adUnitId = params.get("placement_reference_id");
                break;
            case DFP:
                adUnitId = params.get("adunit_id");
                break;
            case CREATIVE:
                return getLineItemId();
            case DAP:
                adUnitId = params.get("placement_id");
                break;
            case BAIDU:
                adUnitId = params.get("adplace_id");
                break;
            case DISPLAYIO:
                adUnitId = params.get("placement_id");
                break;
            case TOUTIAO:
                adUnitId = params.get("code_id");
                break;
            case GDT:
                adUnitId = params.get("pos_id");
                break;
            case AMAZON:
                return getLineItemId();
            case FLURRY:
                adUnitId = params.get("adunit_name");
                break;
            case TAPJOY:
                adUnitId = params.get("placement_name");
                break;
            case _360:
                adUnitId = params.get("adspace_id");
                break;
            case XIAOMI:
                adUnitId = params.get("position_id");
                break;
            case _4399:
                adUnitId = params.get("pos_id");
                break;
            case OPPO:
                adUnitId = params.get("pos_id");
                break;
            case VIVO:
                adUnitId = params.get("pos_id");
                break;
            case MINTEGRAL:
                adUnitId = params.get("adunit_id");
                break;
            case NEND:
                adUnitId = params.get("spot_id");
                break;
            case ADGENERATION:
                adUnitId = params.get("location_id");
                break;
            case MAIO:
                adUnitId = params.get("zone_id");
                break;
            case ALIGAMES:
                adUnitId = params.get("post_id");
                break;
            case CRITEO:
                adUnitId = params.get("unit_id");
                break;
            case ZHONGHUI_ADS:
                adUnitId = params.get("pos_id");
                break;
            case TMS:
                return getLineItemId();
            case FIVE:
                adUnitId = params.get("slot_id");
                break;
            case KUAISHOU:
                adUnitId = params.get("post_id");
                break;
            case IMOBILE:
                adUnitId = params.get("spot_id");
                break;
            case PANGLE:
                adUnitId = params.get("code_id");
                break;
            case SIGMOB:
                adUnitId = params.get("placement_id");
                break;
            case PREBID:
                adUnitId = params.get("adunit_id");
                break;
            case OUPENG:
                adUnitId = params.get("slot_id");
                break;
            case APPNEXUS:
                adUnitId = params.get("placement_id");
                break;
            case IFLY:
                adUnitId = params.get("adunit_id");
                break;
            case TUIA:
                adUnitId = params.get("slot_id");
                break;
            case YOUDAO:
                adUnitId = params.get("adunit_id");
                break;
            case APPLOVIN_MAX:
                adUnitId = params.get("adunit_id");
                break;
            case MOBRAIN:
                adUnitId = params.get("code_id");
                break;
            case ALIBC:
                adUnitId = params.get("pid");
                break;
            case QTT:
                adUnitId = params.get("slot_id");
                break;
            case LINKAI:
                adUnitId = params.get("position_id");
                break;
            case JAD:
                adUnitId = params.get("placement_id");
                break;
            case YKY:
                adUnitId = params.get("pos_id");
                break;
            case TOPON:
                adUnitId = params.get("placement_id");
                break;
            case MEISHU:
                adUnitId = params.get("pid");
                break;
            case TRADPLUS:
                adUnitId = params.get("adunit_id");
                break;
            case SAN:
                adUnitId = params.get("placement_id");
                break;
            default:
                return getLineItemId();
        }

        return adUnitId;
    }

    /**
     * Reads network-specific flags, and any network not listed returns false. GDT needs both
     * interstitial_mode and content_type to be 1. Missing keys read as -1, so XIAOMI and KUAISHOU,
     * which treat 0 as interstitial, return false when the key is absent.
     */
    public boolean isInterstitial() {
        boolean isInterstitial = false;
        Map<String, String> params = getServerExtras();
        switch (getNetwork()) {
            case BAIDU:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case TOUTIAO:
                int mode = getIntServerExtra(params, "interstitial_mode");
                // For TOUTIAO, modes 1 and 3 count as interstitial, so mode 3 gives true and mode
                // 2 gives false. PANGLE below uses the same pair.
                isInterstitial = mode == 1 || mode == 3;
                break;
            case GDT:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1 && getIntServerExtra(params, "content_type") == 1;
                break;
            case XIAOMI:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 0;
                break;
            case OPPO:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case MINTEGRAL:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case NEND:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case KUAISHOU:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 0;
                break;
            case PANGLE:
                int panglemode = getIntServerExtra(params, "interstitial_mode");
                isInterstitial = panglemode == 1 || panglemode == 3;
                break;
            case PREBID:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case IFLY:
                isInterstitial = getIntServerExtra(params, "interstitial_mode") == 1;
                break;
            case MOBRAIN:
                int mobrainmode = getIntServerExtra(params, "interstitial_mode");
                // MOBRAIN counts modes 1 and 2, unlike the 1-or-3 rule of TOUTIAO and PANGLE.
                isInterstitial = mobrainmode == 1 || mobrainmode == 2;
                break;
        }
        return isInterstitial;
    }

    /**
     * Returns -1 for a missing or whitespace-only value and trims before parsing, so " 2 " gives
     * 2. A non-integer such as "a" throws NumberFormatException to the caller.
     */
    public static int getIntServerExtra(Map<String, String> serverExtras, String key) {
        String val = serverExtras.get(key);
        return val != null && !TextUtils.isEmpty(val.trim()) ? Integer.parseInt(val.trim()) : -1;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Formats the effective eCPM rather than the ecpmText field. An ecpmText of "1" gives "1.0",
     * and an active override is shown instead.
     */
    public String getEcpmText() {
        return String.valueOf(getEcpm());
    }

    /**
     * With updatedEcpm 0, ecpm 0 and network_ecpm 0.8, this returns 0.8. After updateEcpm(2.5) it
     * returns 2.5 until resetUpdatedEcpm.
     */
    @Override
    public float getEcpm() {
        if (updatedEcpm > 0) {
            return updatedEcpm;
        } else {
            return getBaseEcpm();
        }
    }

    /**
     * An ecpm of zero or below falls back to network_ecpm.
     */
    public float getBaseEcpm() {
        if (ecpm > 0) {
            return ecpm;
        } else {
            return network_ecpm;
        }
    }

    /**
     * A value of 0 or less acts as no override, because getEcpm tests for a value above 0.
     */
    @Override
    public void updateEcpm(float productEcpm) {
        this.updatedEcpm = productEcpm;
        buildDescription();
    }

    /**
     * Clears the override so getEcpm falls back to the base eCPM. The description is rebuilt to
     * match.
     */
    public void resetUpdatedEcpm() {
        this.updatedEcpm = 0;
        buildDescription();
    }

    public boolean isEcpmUpdated() {
        return updatedEcpm > 0;
    }

    public float getUpdatedEcpm() {
        return updatedEcpm;
    }

    public int getRatio() {
        return ratio;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    @Override
    public SecondaryLineItem getSecondaryLineItem() {
        return null;
    }

    public FrequencyCap getImpCap() {
        return impCap;
    }

    public FrequencyWindow getImpPace() {
        return impPace;
    }

    @Override
    public boolean isHeaderBidding() {
        return headerBidding;
    }

    @Override
    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    /**
     * sdkTimeOut is declared further down as package-private and defaults to 0. equals compares
     * it.
     */
    public int getSdkTimeOut() {
        return sdkTimeOut;
    }

    @Override
    public int getHeaderBiddingTimeOut() {
        return headerBiddingTimeOut;
    }

    int sdkTimeOut;

    public int getRequestErrorTime() {
        return requestErrorTime;
    }

    public int getRequestFreezeTime() {
        return requestFreezeTime;
    }

    public int getRequestInvalidTime() {
        return requestInvalidTime;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Returns the value of the "up" key, or "" when fromJson found none.
     */
    public String getUp() {
        return upUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * May be null, because nothing in this class assigns adUnit.
     */
    public AdUnit getAdUnitInfo() {
        return adUnit;
    }

    @Override
    public void enableEventTrack(boolean enable) {
        this.eventTrackEnabled = enable;
    }

    public boolean isEventTrackEnabled() {
        return eventTrackEnabled;
    }

    /**
     * Only stored and returned. compareByPriority and equals do not use it.
     */
    public void setSequence(int mSequence) {
        this.sequence = mSequence;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Ordering is delegated to compareByPriority, so sorting a list of configs uses priority first
     * and eCPM second.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByPriority((LineItemConfig) o);
    }

    /**
     * The lower priority number comes first, and on a tie the higher effective eCPM comes first.
     * Priorities 1 vs 2 give -1. Both at 1 with eCPM 3.0 vs 2.0 also give -1, so 3.0 sorts ahead.
     * Because getEcpm includes updatedEcpm, the order can change after updateEcpm.
     */
    public int compareByPriority(@NonNull LineItemConfig other) {
        if (this.priority > other.priority) {
            return 1;
        } else if (this.priority < other.priority) {
            return -1;
        } else if (this.getEcpm() > other.getEcpm()) {
            return -1;
        } else if (this.getEcpm() < other.getEcpm()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Banner size and refresh interval appear only for Banner ads, the updated eCPM only when
     * positive, and the skip-ad range only when adUnit is set. The configured, line-item and
     * effective eCPMs are listed separately.
     */
    public String toDebugString() {
        return "name: " + name +
                ", network: " + network.toString() + "-" + networkSdkVersion + "-" + mediationVersion +
                ", adType: " + adType.getName() +
                ", params: " + getNetworkParams() +
                (adType == AdType.Banner ? ", bannerAdSize: " + bannerAdSize.getDesc() : "") +
                (adType == AdType.Banner ? ", bannerAdRefreshInterval: " + bannerRefreshInterval : "") +
                ", priority:" + priority +
                ", eCPM: " + ecpm +
                ", LineItem eCPM: " + network_ecpm +
                ((updatedEcpm > 0) ? ", updated eCPM: " + updatedEcpm : "") +
                ", used eCPM: " + getEcpm() +
                ", ratio: " + ratio +
                ", isHeaderBidding: " + headerBidding +
                ", ImpCap: [" + impCap +
                "], ImpPace: [" + impPace +
                "], SkipAd: [" + (adUnit != null ? adUnit.getSkipAdFrom() + " ==> " + adUnit.getSkipAdTo() : "") +
                "]";
    }

    /**
     * Requires the exact class, so subclasses never compare equal. Name, ids, updatedEcpm,
     * sequence, tId, callbackUrl and the event-track flag are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != LineItemConfig.class) {
            return false;
        }
        boolean isEqual;
        LineItemConfig config = (LineItemConfig) object;
        isEqual = adType.equals(config.adType)
                && bannerAdSize == config.bannerAdSize
                && bannerRefreshInterval == config.bannerRefreshInterval
                && network == config.network
                && networkClassName.equals(config.networkClassName)
                && TextUtils.equals(networkParams, config.networkParams)
                && priority == config.priority
                && ratio == config.ratio
                && headerBidding == config.headerBidding
                && requestTimeOut == config.requestTimeOut
                && sdkTimeOut == config.sdkTimeOut
                && headerBiddingTimeOut == config.headerBiddingTimeOut
                && requestErrorTime == config.requestErrorTime
                && requestFreezeTime == config.requestFreezeTime
                && requestInvalidTime == config.requestInvalidTime
                && upUrl.equals(config.upUrl);
        // For header-bidding items the eCPM texts are ignored, so two such items differing only in
        // eCPM are equal.
        if (!isHeaderBidding()) {
            isEqual = isEqual && ecpmText.equals(config.ecpmText) && network_ecpmText.equals(config.network_ecpmText);
        }
        return isEqual;
    }

    /** The number of feeds that the line item's last feed-list load gave. */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    /**
     * Returned by getTId for the ILineItem interface. It is not parsed from JSON and is not part
     * of equals.
     */
    public void setTId(String tId) {
        this.tId = tId;
    }

    @Override
    public String getTId() {
        return tId;
    }


}
