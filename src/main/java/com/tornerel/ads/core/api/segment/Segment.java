package com.tornerel.ads.core.api.segment;

/**
 * A group of users: the app's channel, or the server's segment of an ad unit.
 */
public class Segment {
    private final String id;
    private final String channel;

    public Segment(String id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public String getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "Segment{id=" + id + ", channel=" + channel + "}";
    }
}
