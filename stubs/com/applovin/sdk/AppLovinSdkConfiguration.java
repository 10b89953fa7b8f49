/*
 * Stand-in for the AppLovin MAX SDK: the configuration init hands back (the device's country).
 */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
