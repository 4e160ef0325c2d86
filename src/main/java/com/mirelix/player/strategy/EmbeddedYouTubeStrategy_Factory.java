/*
 * Hands out new EmbeddedYouTubeStrategy objects through Dagger's Factory interface. The factory
 * needs no inputs, so create returns one shared instance.
 */
package com.mirelix.player.strategy;

import dagger.internal.Factory;

public final class EmbeddedYouTubeStrategy_Factory implements Factory<EmbeddedYouTubeStrategy> {
  @Override
  public EmbeddedYouTubeStrategy get() {
    return newInstance();
  }

  public static EmbeddedYouTubeStrategy_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmbeddedYouTubeStrategy newInstance() {
    return new EmbeddedYouTubeStrategy();
  }

  /**
   * The holder defers building the shared factory until create first reads it, using the JVM's
   * lazy, thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final EmbeddedYouTubeStrategy_Factory INSTANCE = new EmbeddedYouTubeStrategy_Factory();
  }
}
