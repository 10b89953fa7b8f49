/*
 * An empty final subclass of BaseCallback that adds no members of its own.
 */
package com.tradplus.ads.mobileads.callbacks;

public final class LoadActionAdapter extends BaseCallback {
}
