/*
 * Stand-in for the Lottie library: a composition is the animation's JSON as fetched.
 */
package com.airbnb.lottie;

import org.json.JSONObject;

public class LottieComposition {
    private final JSONObject json;

    LottieComposition(JSONObject json) {
        this.json = json;
    }
}
