/*
 * Stand-in for the MoPub SDK: a loaded native ad with its title and text.
 */
package com.mopub.nativeads;

public class NativeAd extends BaseNativeAd {
    private final String title;
    private final String text;

    NativeAd(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
