/*
 * Returns the device's last known location, but only with GDPR consent and when the mode is not
 * DISABLED. A result is cached in a lazily created singleton and reused for up to a minute. When
 * the cache is stale, it queries the GPS and network providers, each gated on its own permission,
 * and keeps the fix with the newer time. It then optionally rounds the coordinates and stores the
 * result with an elapsed-realtime stamp.
 */
package com.tornerel.ads.core.internal.creative.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.creative.PermissionUtils;

import java.math.BigDecimal;

public class LocationService {
  public static volatile PrecisionMode precisionMode = PrecisionMode.NORMAL;

  public enum PrecisionMode {
    NORMAL,
    TRUNCATED,
    DISABLED
  }

  public enum LocationProvider {
    NETWORK("network"),
    GPS("gps");

    @NonNull
    final String providerName;

    LocationProvider(@NonNull String providerName) {
      this.providerName = providerName;
    }

    @Override
    public String toString() {
      return providerName;
    }

    /**
     * GPS needs fine location permission, while the network provider accepts either fine or
     * coarse.
     */
    private boolean hasPermission(@NonNull Context context) {
      switch (this) {
        case GPS:
          return PermissionUtils.checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        case NETWORK:
          return PermissionUtils.checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
              || PermissionUtils.checkPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        default:
          return false;
      }
    }
  }

  /**
   * Elapsed-realtime milliseconds of the last refresh. It keeps counting through deep sleep and is
   * not affected by changes to the wall clock.
   */
  private long lastLocationTime;
  @Nullable private Location lastLocation;
  private static volatile LocationService instance;

  private LocationService() {
  }

  /**
   * Double-checked locking: the volatile field lets the second read inside the lock see an
   * instance made by another thread, so only one is ever created.
   */
  @NonNull
  static LocationService getInstance() {
    LocationService service = instance;
    if (service == null) {
      synchronized (LocationService.class) {
        service = instance;
        if (service == null) {
          service = new LocationService();
          instance = service;
        }
      }
    }
    return service;
  }

  @Nullable
  public static Location getLocation(@NonNull Context context, int locationPrecision, @NonNull PrecisionMode mode) {

    if (!TorneRelAds.getDefault().isGdprConsent()){
      return null;
    }

    if (mode == PrecisionMode.DISABLED) {
      return null;
    }

    final LocationService service = getInstance();
    // A fresh cached location is reused; a TRUNCATED call gets it rounded to its own precision, on
    // a copy, so a TRUNCATED call within a minute of a NORMAL one does not get full precision.
    if (isLocationFresh()) {
      if (mode == PrecisionMode.TRUNCATED) {
        Location rounded = new Location(service.lastLocation);
        truncateLocation(rounded, locationPrecision);
        return rounded;
      }
      return service.lastLocation;
    } else {

      Location gpsLocation = getLastKnownLocation(context, LocationProvider.GPS);
      if (null != gpsLocation) {
        LogUtil.d("LocationService","GPS Location: " + gpsLocation.toString());
      }
      Location networkLocation = getLastKnownLocation(context, LocationProvider.NETWORK);
      if (null != networkLocation) {
        LogUtil.d("LocationService","Network Location: " + networkLocation.toString());
      }
      Location result = pickNewerLocation(gpsLocation, networkLocation);
      if (null != result) {
        LogUtil.d("LocationService","Result Location: " + result.toString());
      }
      // Rounding changes the Location object that LocationManager returned, and that same object
      // is then cached.
      if (mode == PrecisionMode.TRUNCATED) {
        truncateLocation(result, locationPrecision);
      }

      // A null result is stored too, but isLocationFresh treats null as stale, so the next call
      // queries the providers again.
      service.lastLocation = result;
      service.lastLocationTime = SystemClock.elapsedRealtime();
      return result;
    }
  }
  /**
   * Rounds to locationPrecision decimal places using HALF_DOWN. With precision 2, 37.12561 becomes
   * 37.13 and 37.125 becomes 37.12. A negative precision leaves the location unchanged.
   */
  private static void truncateLocation(@Nullable final Location location, int locationPrecision) {
    if (location == null || locationPrecision < 0) {
      return;
    }

    location.setLatitude(BigDecimal
        .valueOf(location.getLatitude())
        .setScale(locationPrecision, BigDecimal.ROUND_HALF_DOWN)
        .doubleValue());

    location.setLongitude(BigDecimal
        .valueOf(location.getLongitude())
        .setScale(locationPrecision, BigDecimal.ROUND_HALF_DOWN)
        .doubleValue());
  }

  private static Location pickNewerLocation(@Nullable final Location gpsLocation,
                                            @Nullable final Location networkLocation) {
    if (gpsLocation == null) {
      return networkLocation;
    }

    if (networkLocation == null) {
      return gpsLocation;
    }

    // Ties go to the network fix: times 1000 and 1000 return network, while GPS at 2000 against
    // network at 1000 returns GPS.
    return gpsLocation.getTime() <= networkLocation.getTime() ? networkLocation : gpsLocation;
  }

  static Location getLastKnownLocation(@NonNull Context context, @NonNull LocationProvider provider) {
    // Consent is checked again because this method is package-visible and can be called without
    // going through getLocation.
    if (!TorneRelAds.getDefault().isGdprConsent())
      return null;

    if (!provider.hasPermission(context)) {
      LogUtil.d("LocationService","dont hasRequiredPermissions "+provider.providerName);
      return null;
    }

    LocationManager locationManager= (LocationManager) context
        .getSystemService(Context.LOCATION_SERVICE);

    // A SecurityException means access was refused. IllegalArgumentException, or a
    // NullPointerException such as one from a null LocationManager, is logged as a missing
    // provider; both cases return null.
    try {
      return locationManager.getLastKnownLocation(provider.toString());
    } catch (SecurityException e) {
      LogUtil.d("LocationService","Failed to retrieve location from " +
          provider.toString() +
          " provider: access appears to be disabled.");
    } catch (IllegalArgumentException | NullPointerException e) {
      LogUtil.d("LocationService","Failed to retrieve location: device "
          + "has no " + provider.toString() + " location provider.");
    }

    return null;
  }

  private static boolean isLocationFresh() {
    final LocationService service = getInstance();
    if (service.lastLocation == null) {
      return false;
    }

    // Fresh means at most 60,000 ms since the stamp, so a location stored at 5,000 stays fresh
    // through 65,000.
    boolean isLocationTimelinessOk = SystemClock.elapsedRealtime() - service.lastLocationTime <= 1000 * 60;
    return isLocationTimelinessOk;
  }
}
