/*
 * Builds a BangladeshHlsStrategy for Dagger. The factory keeps a GeoDetector provider, and each
 * get call asks that provider for a detector and passes it to newInstance, which returns a new
 * strategy.
 */
package com.mirelix.player.strategy;

import com.mirelix.geo.GeoDetector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BangladeshHlsStrategy_Factory implements Factory<BangladeshHlsStrategy> {
  private final Provider<GeoDetector> geoDetectorProvider;

  public BangladeshHlsStrategy_Factory(Provider<GeoDetector> geoDetectorProvider) {
    this.geoDetectorProvider = geoDetectorProvider;
  }

  @Override
  public BangladeshHlsStrategy get() {
    // The detector is fetched on every call, not once at construction, so the provider's own
    // scoping decides whether strategies share a detector.
    return newInstance(geoDetectorProvider.get());
  }

  public static BangladeshHlsStrategy_Factory create(Provider<GeoDetector> geoDetectorProvider) {
    return new BangladeshHlsStrategy_Factory(geoDetectorProvider);
  }

  public static BangladeshHlsStrategy newInstance(GeoDetector geoDetector) {
    return new BangladeshHlsStrategy(geoDetector);
  }
}
