/*
 * Supplies CloudLoginView from AppModule.provideCloudLoginView, through get or the static method;
 * both ask the module on each call and throw NullPointerException instead of returning null.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCloudLoginViewFactory implements Factory<CloudLoginView> {
  private final AppModule module;

  public ProvideCloudLoginViewFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Same check as the static method, written out again rather than delegating.
   */
  @Override
  public CloudLoginView get() {
    return Preconditions.checkNotNull(module.provideCloudLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Proxies {@link AppModule#provideCloudLoginView()}.
   */
  public static CloudLoginView provideCloudLoginView(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCloudLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
