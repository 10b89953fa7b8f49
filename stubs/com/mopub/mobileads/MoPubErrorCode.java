/*
 * Stand-in for the MoPub SDK (its ad servers are shut down): why an ad failed to load or show.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, MISSING_AD_UNIT_ID, AD_SHOW_ERROR;

    /** An empty unit is refused; a unit named "nofill..." has no ad; any other unit fills. */
    static MoPubErrorCode loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return MISSING_AD_UNIT_ID;
        }
        return adUnitId.startsWith("nofill") ? NO_FILL : null;
    }
}
