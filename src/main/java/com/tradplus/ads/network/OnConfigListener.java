/*
 * Receives a config request's outcome; ConfigLoader calls one of these on the main thread.
 */
package com.tradplus.ads.network;

import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.volley.VolleyError;

public interface OnConfigListener {
    void onSuccess(ConfigResponse configResponse);

    void onFailed(VolleyError error);
}
