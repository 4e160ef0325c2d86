/*
 * Fills FCMService's notificationHandler field after the service object exists: injectMembers
 * fetches a ReminderNotificationHandler from the provider and hands it to the static
 * injectNotificationHandler, which writes the field.
 */
package com.mirelix.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FCMService_MembersInjector implements MembersInjector<FCMService> {
  private final Provider<ReminderNotificationHandler> notificationHandlerProvider;

  public FCMService_MembersInjector(
      Provider<ReminderNotificationHandler> notificationHandlerProvider) {
    this.notificationHandlerProvider = notificationHandlerProvider;
  }

  public static MembersInjector<FCMService> create(
      Provider<ReminderNotificationHandler> notificationHandlerProvider) {
    return new FCMService_MembersInjector(notificationHandlerProvider);
  }

  @Override
  public void injectMembers(FCMService instance) {
    injectNotificationHandler(instance, notificationHandlerProvider.get());
  }

  public static void injectNotificationHandler(FCMService instance,
      ReminderNotificationHandler notificationHandler) {
    // The field is assigned directly rather than through a setter, so it must stay visible from
    // this package and cannot be private in FCMService.
    instance.notificationHandler = notificationHandler;
  }
}
