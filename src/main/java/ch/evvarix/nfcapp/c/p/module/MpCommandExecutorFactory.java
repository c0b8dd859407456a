/*
 * Supplies MpCommandExecutor for Dagger by calling DeviceModule.provideMpCommandExecutor on each
 * get(). A null result is rejected by Preconditions.checkNotNull.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MpCommandExecutorFactory implements Factory<MpCommandExecutor> {
  private final DeviceModule module;

  public MpCommandExecutorFactory(DeviceModule module) {
    this.module = module;
  }

  public static MpCommandExecutorFactory create(DeviceModule module) {
    return new MpCommandExecutorFactory(module);
  }

  public static MpCommandExecutor newInstance(DeviceModule instance) {
    return Preconditions.checkNotNull(instance.provideMpCommandExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MpCommandExecutor get() {
    return newInstance(this.module);
  }
}
