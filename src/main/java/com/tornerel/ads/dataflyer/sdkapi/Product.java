package com.tornerel.ads.dataflyer.sdkapi;

/**
 * The SDK whose events a DataFlyer uploads.
 */
public enum Product {
    TorneRel_Ads_Sdk, PriraTo_Sdk
}
