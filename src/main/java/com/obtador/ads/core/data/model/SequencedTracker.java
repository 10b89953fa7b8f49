package com.obtador.ads.core.data.model;

/** A tracker of one creative of the markup: the creative's sequence number and the URL. */
public class SequencedTracker {
    public final float sequence;
    public final String url;

    public SequencedTracker(float sequence, String url) {
        this.sequence = sequence;
        this.url = url;
    }
}
