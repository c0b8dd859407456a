package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get returns a new CloudLoginCallbacks as CloudLoginView; a null result throws
 * NullPointerException with the message.
 */
public final class ProvideCloudHelperFactory implements Factory<CloudLoginView> {
  private final AppModule module;

  public ProvideCloudHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CloudLoginView get() {
    return Preconditions.checkNotNull(module.provideCloudHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Proxies {@link AppModule#provideCloudHelper()}.
   */
  public static CloudLoginView provideCloudHelper(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCloudHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
