/*
 * Supplies ReminderNotificationHandler objects: get() takes a Context from the provider and passes
 * it to newInstance, which calls the constructor, and create wraps a provider in a new factory.
 */
package com.mirelix.notifications;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReminderNotificationHandler_Factory implements Factory<ReminderNotificationHandler> {
  private final Provider<Context> contextProvider;

  public ReminderNotificationHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ReminderNotificationHandler get() {
    // Nothing is cached here, so every call yields a distinct handler unless its binding is
    // scoped.
    return newInstance(contextProvider.get());
  }

  public static ReminderNotificationHandler_Factory create(Provider<Context> contextProvider) {
    return new ReminderNotificationHandler_Factory(contextProvider);
  }

  public static ReminderNotificationHandler newInstance(Context context) {
    return new ReminderNotificationHandler(context);
  }
}
