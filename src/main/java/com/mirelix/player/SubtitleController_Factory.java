/*
 * Creates SubtitleController, which needs no dependencies, so one shared factory object serves all
 * callers while get() still builds a new controller on each call.
 */
package com.mirelix.player;

import dagger.internal.Factory;

public final class SubtitleController_Factory implements Factory<SubtitleController> {
  @Override
  public SubtitleController get() {
    return newInstance();
  }

  public static SubtitleController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SubtitleController newInstance() {
    return new SubtitleController();
  }

  /**
   * The holder defers creating INSTANCE until create() first touches it, and class initialization
   * runs that creation once.
   */
  private static final class InstanceHolder {
    private static final SubtitleController_Factory INSTANCE = new SubtitleController_Factory();
  }
}
