/*
 * Stand-in for the MoPub SDK: the rewarded ads' request parameters.
 */
package com.mopub.mobileads;

import android.location.Location;

public class MoPubRewardedAdManager {
    public static class RequestParameters {
        final String customerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            this.customerId = customerId;
        }
    }
}
