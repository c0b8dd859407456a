/*
 * Supplies YAMLMapper instances from AppModule.provideYamlMapper. Each get() yields a newly
 * configured mapper with the Guava and Kotlin modules registered, unless the component caches it,
 * and a null result fails the non-null check.
 */
package ch.evvarix.nfcapp.di.factory;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class YamlMapperFactory implements Factory<YAMLMapper> {
  private final AppModule module;

  public YamlMapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public YAMLMapper get() {
    return provideYamlMapper(module);
  }

  public static YamlMapperFactory create(AppModule module) {
    return new YamlMapperFactory(module);
  }

  public static YAMLMapper provideYamlMapper(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideYamlMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
