/*
 * Declares one method that takes an FCMService so that its members can be injected.
 */
package com.mirelix.notifications;

public interface FCMService_GeneratedInjector {
  void injectFCMService(FCMService fCMService);
}
