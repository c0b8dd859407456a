/*
 * Dagger factory that builds a new PropertyValueCollector on every get, fetching the
 * ConfigurationValueSource from the provider at that moment. create and createCollector are static
 * entry points for the same two steps.
 */
package ch.evvarix.nfcapp.profile.javascript;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PropertyValueCollectorFactory implements Factory<PropertyValueCollector> {
   private final Provider<ConfigurationValueSource> provider;

   public PropertyValueCollectorFactory(Provider<ConfigurationValueSource> provider) {
      this.provider = provider;
   }

   public static PropertyValueCollectorFactory create(Provider<ConfigurationValueSource> provider) {
      return new PropertyValueCollectorFactory(provider);
   }

   public static PropertyValueCollector createCollector(ConfigurationValueSource valueSource) {
      return new PropertyValueCollector(valueSource);
   }

   @Override
   public PropertyValueCollector get() {
      return createCollector(this.provider.get());
   }
}
