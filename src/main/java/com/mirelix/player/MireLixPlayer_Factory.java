package com.mirelix.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MireLixPlayer_Factory implements Factory<MireLixPlayer> {
  private final Provider<Context> contextProvider;

  public MireLixPlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MireLixPlayer get() {
    // Every get() creates a new MireLixPlayer. Sharing one player needs a scope on the binding,
    // not a change here.
    return newInstance(contextProvider.get());
  }

  public static MireLixPlayer_Factory create(Provider<Context> contextProvider) {
    return new MireLixPlayer_Factory(contextProvider);
  }

  public static MireLixPlayer newInstance(Context context) {
    return new MireLixPlayer(context);
  }
}
