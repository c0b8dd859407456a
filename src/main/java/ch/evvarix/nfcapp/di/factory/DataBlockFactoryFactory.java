/*
 * Supplies the DataBlockFactory binding from the module. get() and direct callers of the static
 * helper go through the same null check.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.model.raw.DataBlockFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataBlockFactoryFactory implements Factory<DataBlockFactory> {
  private final AppModule module;

  public DataBlockFactoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DataBlockFactory get() {
    // Nothing is cached, so each call reaches the module again and may return a new object unless
    // the binding is scoped.
    return proxyProvideRawModel(module);
  }

  public static DataBlockFactoryFactory create(AppModule module) {
    return new DataBlockFactoryFactory(module);
  }

  /**
   * The DataBlockFactory comes from AppModule.provideRawModelStore with no inputs. A null return
   * throws NullPointerException.
   */
  public static DataBlockFactory proxyProvideRawModel(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRawModelStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
