package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.model.raw.DataBlockFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RawModelFactory implements Factory<DataBlockFactory> {
  private final AppModule module;

  public RawModelFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DataBlockFactory get() {
    return proxyProvideRawModel(module);
  }

  public static RawModelFactory create(AppModule module) {
    return new RawModelFactory(module);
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
