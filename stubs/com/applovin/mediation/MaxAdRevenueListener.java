/*
 * Stand-in for the AppLovin MAX SDK: the MaxAdRevenueListener callbacks.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
