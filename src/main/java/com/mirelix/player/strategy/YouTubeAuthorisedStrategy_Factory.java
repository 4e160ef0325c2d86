/*
 * Provides YouTubeAuthorisedStrategy objects to Dagger. The factory has no dependencies, so create
 * always returns the one shared factory instance held below.
 */
package com.mirelix.player.strategy;

import dagger.internal.Factory;

public final class YouTubeAuthorisedStrategy_Factory implements Factory<YouTubeAuthorisedStrategy> {
  @Override
  public YouTubeAuthorisedStrategy get() {
    // Unscoped: each call yields a distinct strategy object.
    return newInstance();
  }

  public static YouTubeAuthorisedStrategy_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static YouTubeAuthorisedStrategy newInstance() {
    return new YouTubeAuthorisedStrategy();
  }

  private static final class InstanceHolder {
    private static final YouTubeAuthorisedStrategy_Factory INSTANCE = new YouTubeAuthorisedStrategy_Factory();
  }
}
