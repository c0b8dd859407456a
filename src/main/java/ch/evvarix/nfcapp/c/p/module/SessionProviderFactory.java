/*
 * Supplies SessionProvider for Dagger. It holds the module and five providers, one for each device
 * variant. get() resolves all five and passes them through newInstance to
 * DeviceModule.provideSessionProvider, which builds the SessionProvider. Nothing is resolved at
 * construction, so each get() obtains whatever objects the providers yield at that moment, and a
 * provider that fails aborts the whole build.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.SessionProvider;
import ch.evvarix.nfcapp.devcom.impl.ams.NfcDeviceConnection;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcCachedDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.BleNfcDevice;
import ch.evvarix.nfcapp.devcom.impl.desfire.DesfireDevice;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionProviderFactory implements Factory<SessionProvider> {
  private final DeviceModule module;

  /**
   * The five provider fields map one to one onto provideSessionProvider's parameters; their names
   * follow those parameter names, not the device types.
   */
  private final Provider<PanasonicDevice> linkProvider;

  private final Provider<NfcDeviceConnection> transportProvider;

  private final Provider<NfcCachedDevice> schedulerProvider;

  private final Provider<BleNfcDevice> statusProvider;

  private final Provider<DesfireDevice> sessionProvider;

  /**
   * Only stores the providers; none is invoked until get().
   */
  public SessionProviderFactory(DeviceModule module, Provider<PanasonicDevice> linkProvider,
      Provider<NfcDeviceConnection> transportProvider,
      Provider<NfcCachedDevice> schedulerProvider, Provider<BleNfcDevice> statusProvider,
      Provider<DesfireDevice> sessionProvider) {
    this.module = module;
    this.linkProvider = linkProvider;
    this.transportProvider = transportProvider;
    this.schedulerProvider = schedulerProvider;
    this.statusProvider = statusProvider;
    this.sessionProvider = sessionProvider;
  }

  public static SessionProviderFactory create(DeviceModule module, Provider<PanasonicDevice> linkProvider,
      Provider<NfcDeviceConnection> transportProvider,
      Provider<NfcCachedDevice> schedulerProvider, Provider<BleNfcDevice> statusProvider,
      Provider<DesfireDevice> sessionProvider) {
    return new SessionProviderFactory(module, linkProvider, transportProvider, schedulerProvider, statusProvider, sessionProvider);
  }

  public static SessionProvider newInstance(DeviceModule instance, PanasonicDevice link,
      NfcDeviceConnection transport,
      NfcCachedDevice scheduler, BleNfcDevice status, DesfireDevice session) {
    // Throws NullPointerException with this message if provideSessionProvider returns null.
    return Preconditions.checkNotNull(instance.provideSessionProvider(link, transport, scheduler, status, session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SessionProvider get() {
    // Providers are invoked left to right in the constructor's parameter order, once each per
    // call, so side effects of resolving one device happen before the next is requested.
    return newInstance(this.module, this.linkProvider.get(), this.transportProvider.get(), this.schedulerProvider.get(), this.statusProvider.get(), this.sessionProvider.get());
  }
}
