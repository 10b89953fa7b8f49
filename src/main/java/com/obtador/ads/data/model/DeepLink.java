package com.obtador.ads.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A link into an installed app, with the trackers of its start, success and failure. */
public final class DeepLink implements Serializable {
    public String link;
    public ArrayList<String> startTrackers;
    public ArrayList<String> successTrackers;
    public ArrayList<String> failTrackers;
}
