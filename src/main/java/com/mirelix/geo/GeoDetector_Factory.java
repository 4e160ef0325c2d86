/*
 * Builds GeoDetector instances: get() pulls a MireLixApi from the stored provider and passes it to
 * newInstance, which runs the constructor.
 */
package com.mirelix.geo;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoDetector_Factory implements Factory<GeoDetector> {
  private final Provider<MireLixApi> apiProvider;

  public GeoDetector_Factory(Provider<MireLixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public GeoDetector get() {
    // Each call asks the provider again, so whether detectors share one api depends on how that
    // binding is scoped.
    return newInstance(apiProvider.get());
  }

  public static GeoDetector_Factory create(Provider<MireLixApi> apiProvider) {
    return new GeoDetector_Factory(apiProvider);
  }

  public static GeoDetector newInstance(MireLixApi api) {
    return new GeoDetector(api);
  }
}
