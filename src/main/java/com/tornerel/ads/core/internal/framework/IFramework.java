/*
 * Declares the SDK's surface for the app: start-up with an app id, identity reads, settings,
 * lifecycle forwarding, event callbacks, the debug page and release. Most settings come as a
 * setter paired with a getter or an "is" reader. The network debug and test modes each have a
 * global setter and a per-Network setter, but they can be read back only per network.
 */
package com.tornerel.ads.core.internal.framework;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.tracker.custom.EventCallback;

/**
 * The ad SDK as the app sees it: init, its state and settings, the event callbacks and the debug page.
 */
public interface IFramework {
    void init(Context context, String appId);

    boolean isInited();

    Context getContext();

    String getAppId();

    String getUid();

    String getOAID();

    void setGdprConsent(boolean gdprConsent);

    boolean isGdprConsent();

    void setLogEnable(boolean logEnable);

    boolean isLogEnable();

    void setTestMode(boolean testMode);

    boolean isTestMode();

    void setTestServer(String testServer);

    String getTestServer();

    void setNetworkDebugMode(boolean networkDebugMode);

    /**
     * Overloads the global setter above, but read-back happens only per network, through
     * isNetworkDebugMode.
     */
    void setNetworkDebugMode(Network network, boolean networkDebugMode);

    boolean isNetworkDebugMode(Network adn);

    void setNetworkTestMode(boolean networkTestMode);

    void setNetworkTestMode(Network network, boolean networkTestMode);

    boolean isNetworkTestMode(Network adn);

    void setGlobalNetworkConfigs(NetworkConfigs networkConfigs);

    NetworkConfigs getGlobalNetworkConfigs();

    void setSegment(Segment segment);

    Segment getSegment();

    /**
     * The download-confirm network is passed as an int here, not as a Network value.
     */
    void setDownloadConfirmNetwork(int downloadNetwork);

    int getDownloadConfirmNetwork();

    void setLineItemFilter(LineItemFilter lineItemFilter);

    LineItemFilter getLineItemFilter();

    void onBackPressed(Activity activity);

    void showDebugPage();

    void registerEventCallback(EventCallback eventCallback);

    void unRegisterEventCallback(EventCallback eventCallback);

    void release();

    void setPersonalRecommend(boolean isEnable);

    boolean getPersonalRecommendState();

    /**
     * This is declared apart from getPersonalRecommendState, and nothing here defines how the two
     * differ.
     */
    boolean checkPrEnable();

    int getVersionCode();

    boolean isOverseaSdk();
}
