package com.obtador.ads.core.data.model;

/** A URL that is pinged when its event happens. */
public class Tracker {
    public final String url;

    public Tracker(String url) {
        this.url = url;
    }
}
