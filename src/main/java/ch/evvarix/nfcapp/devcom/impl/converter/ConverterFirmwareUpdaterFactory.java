/*
 * Dagger factory that builds a new ConverterFirmwareUpdater on each get(), using Resources from
 * the injected provider. create wraps a provider in a factory, and newInstance builds an updater
 * directly from Resources.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConverterFirmwareUpdaterFactory implements Factory<ConverterFirmwareUpdater> {
   private final Provider<Resources> resourcesProvider;


   public ConverterFirmwareUpdaterFactory(Provider<Resources> resourcesProvider) {
      this.resourcesProvider = resourcesProvider;
   }

   @Override
   public ConverterFirmwareUpdater get() {
      // The provider is asked again on every call; no updater is cached here.
      return newInstance(resourcesProvider.get());
   }

   public static ConverterFirmwareUpdaterFactory create(Provider<Resources> resourcesProvider) {
      return new ConverterFirmwareUpdaterFactory(resourcesProvider);
   }

   /**
    * Builds an updater without Dagger.
    */
   public static ConverterFirmwareUpdater newInstance(Resources resources) {
      return new ConverterFirmwareUpdater(resources);
   }
}
