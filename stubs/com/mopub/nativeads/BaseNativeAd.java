/*
 * Stand-in for the MoPub SDK: a native ad's assets.
 */
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
