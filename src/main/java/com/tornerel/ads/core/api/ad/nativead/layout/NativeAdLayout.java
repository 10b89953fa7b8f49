package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The app's layout for a native or feed ad: a layout resource, inflated for each ad, and the
 * area that takes clicks.
 */
public class NativeAdLayout {
    private final int layoutId;
    private InteractiveArea interactiveArea;
    private View rootView;

    public NativeAdLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public NativeAdLayout copy() {
        NativeAdLayout copy = new NativeAdLayout(layoutId);
        copy.interactiveArea = interactiveArea;
        return copy;
    }

    public void inflate(Context context) {
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getRootView() {
        return rootView;
    }

    public InteractiveArea getInteractiveArea() {
        return interactiveArea;
    }

    public void setInteractiveArea(InteractiveArea interactiveArea) {
        this.interactiveArea = interactiveArea;
    }
}
