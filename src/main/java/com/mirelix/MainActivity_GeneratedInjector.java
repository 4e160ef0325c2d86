/*
 * Declares one method that an implementer uses to inject a MainActivity.
 */
package com.mirelix;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
