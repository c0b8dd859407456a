/*
 * Supplies NfcConnection for Dagger. get() resolves a DeviceComImpl through its provider and
 * passes it to DeviceModule.provideNfcConnection, which returns the same object under the
 * interface type. The provider is asked on each call, so the lifetime of the connection follows
 * however DeviceComImpl is scoped.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NfcConnectionFactory implements Factory<NfcConnection> {
  private final DeviceModule module;

  private final Provider<DeviceComImpl> readerProvider;

  public NfcConnectionFactory(DeviceModule module, Provider<DeviceComImpl> readerProvider) {
    this.module = module;
    this.readerProvider = readerProvider;
  }

  public static NfcConnectionFactory create(DeviceModule module, Provider<DeviceComImpl> readerProvider) {
    return new NfcConnectionFactory(module, readerProvider);
  }

  /**
   * A null from provideNfcConnection throws NullPointerException with the given message.
   */
  public static NfcConnection newInstance(DeviceModule instance, DeviceComImpl reader) {
    return Preconditions.checkNotNull(instance.provideNfcConnection(reader), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NfcConnection get() {
    // The reader is fetched here, per call, not held from construction.
    return newInstance(this.module, this.readerProvider.get());
  }
}
