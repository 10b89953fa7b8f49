package com.tornerel.ads.dataflyer.sdkapi;

import android.content.Context;

/**
 * The device's ids; "" where the device gives none.
 */
public interface IPrivacyData {
    String getOAID(Context context);

    String getGAID(Context context);

    String getAndroidID(Context context);

    String getIMEI(Context context);
}
