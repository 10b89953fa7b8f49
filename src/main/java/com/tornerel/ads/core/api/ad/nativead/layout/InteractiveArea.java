package com.tornerel.ads.core.api.ad.nativead.layout;

/** Which part of a native ad's view takes clicks; All() is the whole view. */
public class InteractiveArea {

    private InteractiveArea() {
    }

    public static InteractiveArea All() {
        return new InteractiveArea();
    }
}
