/*
 * Dagger factory that builds a UiProfileReader from a YAMLMapper provider, either through get or
 * directly through newInstance.
 */
package ch.evvarix.nfcapp.profile;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UiProfileReaderFactory implements Factory<UiProfileReader> {
  private final Provider<YAMLMapper> yamlMapperProvider;

  public UiProfileReaderFactory(Provider<YAMLMapper> yamlMapperProvider) {
    this.yamlMapperProvider = yamlMapperProvider;
  }

  public static UiProfileReaderFactory create(Provider<YAMLMapper> yamlMapperProvider) {
    return new UiProfileReaderFactory(yamlMapperProvider);
  }

  public static UiProfileReader newInstance(YAMLMapper yamlMapper) {
    return new UiProfileReader(yamlMapper);
  }

  @Override
  public UiProfileReader get() {
    // Each call asks the provider for a mapper and creates a new reader; whether the mapper is
    // shared depends on the provider's scope.
    return newInstance(yamlMapperProvider.get());
  }
}
