/*
 * Fills a static creative id asynchronously from the advertising id callback. If the result is
 * empty, it falls back to AdvertisingIdUtils.getAdvertisingId; getCreativeId returns "NONE" until
 * a non-empty id has been stored.
 */
package com.tornerel.ads.core.internal.creative;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.internal.utils.AdvertisingIdUtils;

public class CreativeCacheInitializer {
  private static String creativeId;

  public static void init(Context context) {
    AdvertisingIdUtils.requestAdvertisingId(context, new AdvertisingIdUtils.AdvertisingIdCallback() {
      @Override public void onAdvertisingIdResult(@Nullable String advertisingId) {
        // An empty result keeps any earlier id unless the fallback value is non-empty.
        if (TextUtils.isEmpty(advertisingId)) {
          String cachedId = AdvertisingIdUtils.getAdvertisingId(context);
          if (!TextUtils.isEmpty(cachedId)) {
            creativeId = cachedId;
          }
        } else {
          creativeId = advertisingId;
        }
      }
    });
  }

  public static String getCreativeId() {
    return creativeId == null ? "NONE" : creativeId;
  }
}
