package com.tornerel.ads.core.api.tracker.contentinfo;

/** The content of a rewarded video ad. */
public class RewardedVideoData extends AdContentInfo {
}
