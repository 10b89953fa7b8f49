package com.tornerel.ads.core.api.tracker.contentinfo;

/** The content of a native ad. */
public class NativeData extends AdContentInfo {
}
