/*
 * Lets Dagger obtain PartnerDeepLinkStrategy objects. The factory carries no state, so create
 * returns a single shared factory whose get builds a new strategy each time.
 */
package com.mirelix.player.strategy;

import dagger.internal.Factory;

public final class PartnerDeepLinkStrategy_Factory implements Factory<PartnerDeepLinkStrategy> {
  @Override
  public PartnerDeepLinkStrategy get() {
    return newInstance();
  }

  public static PartnerDeepLinkStrategy_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PartnerDeepLinkStrategy newInstance() {
    return new PartnerDeepLinkStrategy();
  }

  /**
   * The shared factory is created when create first loads this holder class.
   */
  private static final class InstanceHolder {
    private static final PartnerDeepLinkStrategy_Factory INSTANCE = new PartnerDeepLinkStrategy_Factory();
  }
}
