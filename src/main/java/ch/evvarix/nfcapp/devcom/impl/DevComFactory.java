/*
 * Supplies MpCommandGenerator instances. create stores providers for the property encoder, the
 * login provider and the device capabilities. Each get() resolves all three in that order and
 * hands them to newInstance, which calls the generator's constructor.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;

import dagger.internal.Factory;

public final class DevComFactory implements Factory<MpCommandGenerator> {
  private final javax.inject.Provider<PropertyEncoder> encoderProvider;

  private final javax.inject.Provider<MpLoginProvider> loginProviderProvider;

  private final javax.inject.Provider<DeviceCapabilities> capabilitiesProvider;

  public DevComFactory(
      javax.inject.Provider<PropertyEncoder> encoderProvider,
      javax.inject.Provider<MpLoginProvider> loginProviderProvider,
      javax.inject.Provider<DeviceCapabilities> capabilitiesProvider) {
    this.encoderProvider = encoderProvider;
    this.loginProviderProvider = loginProviderProvider;
    this.capabilitiesProvider = capabilitiesProvider;
  }

  @Override
  public MpCommandGenerator get() {
    // A new generator is built on every call, but whether its encoder, login provider and
    // capabilities are shared with earlier generators depends on the providers' scoping.
    return newInstance(encoderProvider.get(), loginProviderProvider.get(), capabilitiesProvider.get());
  }

  public static DevComFactory create(javax.inject.Provider<PropertyEncoder> encoderProvider,
      javax.inject.Provider<MpLoginProvider> loginProviderProvider,
      javax.inject.Provider<DeviceCapabilities> capabilitiesProvider) {
    return new DevComFactory(encoderProvider, loginProviderProvider, capabilitiesProvider);
  }

  /**
   * Builds a generator directly from ready objects, bypassing the held Provider values.
   */
  public static MpCommandGenerator newInstance(PropertyEncoder encoder,
      MpLoginProvider loginProvider, DeviceCapabilities capabilities) {
    return new MpCommandGenerator(encoder, loginProvider, capabilities);
  }
}
