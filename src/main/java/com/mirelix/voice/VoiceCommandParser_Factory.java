/*
 * Creates a VoiceCommandParser, which needs no dependencies. One shared factory instance from
 * create() serves all callers, while get() still returns a new parser on each call.
 */
package com.mirelix.voice;

import dagger.internal.Factory;

public final class VoiceCommandParser_Factory implements Factory<VoiceCommandParser> {
  @Override
  public VoiceCommandParser get() {
    return newInstance();
  }

  public static VoiceCommandParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VoiceCommandParser newInstance() {
    return new VoiceCommandParser();
  }

  private static final class InstanceHolder {
    private static final VoiceCommandParser_Factory INSTANCE = new VoiceCommandParser_Factory();
  }
}
