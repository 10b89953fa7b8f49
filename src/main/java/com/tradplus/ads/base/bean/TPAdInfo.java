/*
 * Copies the serving source's fields and the unit's reward settings into public fields at
 * construction; nothing here updates them later.
 */
package com.tradplus.ads.base.bean;

import com.tradplus.ads.network.response.ConfigResponse;

/** The source that served an ad, as the public listeners get it: network id, source id, eCPM, reward. */
public class TPAdInfo {
    public String tpAdUnitId;
    public String ecpm;
    public String ecpmcny;
    public String adNetworkId;
    public String adSourceId;
    public String rewardName;
    public int rewardNumber;
    public ConfigResponse.WaterfallBean.ConfigBean configBean;

    public TPAdInfo(String unitId, ConfigResponse config, ConfigResponse.WaterfallBean source) {
        tpAdUnitId = unitId;
        // With a null source the network, source, eCPM and config fields stay null.
        if (source != null) {
            ecpm = source.getEcpm();
            // Both eCPM fields take the same source value; no currency conversion happens here.
            ecpmcny = source.getEcpm();
            adNetworkId = source.getId();
            adSourceId = source.getAdsource_placement_id();
            configBean = source.getConfig();
        }
        if (config != null) {
            // Runs only with a config, and a null rewarded info there would throw.
            rewardName = config.getRewardedInfo().getMonetaryName();
            rewardNumber = config.getRewardedInfo().getMonetary();
        }
    }

    @Override
    public String toString() {
        return "TPAdInfo{unit=" + tpAdUnitId + ", network=" + adNetworkId + ", source=" + adSourceId + ", ecpm=" + ecpm + "}";
    }
}
