package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns a new MpCommandExecutor on every get(); a null result from the module raises
 * NullPointerException instead of being returned.
 */
public final class SessionFactory implements Factory<MpCommandExecutor> {
  private final DeviceModule module;

  public SessionFactory(DeviceModule module) {
    this.module = module;
  }

  public static SessionFactory create(DeviceModule module) {
    return new SessionFactory(module);
  }

  public static MpCommandExecutor newInstance(DeviceModule instance) {
    return Preconditions.checkNotNull(instance.provideSession(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MpCommandExecutor get() {
    return newInstance(this.module);
  }
}
