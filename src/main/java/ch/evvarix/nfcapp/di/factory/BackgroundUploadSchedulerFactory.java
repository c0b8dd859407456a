/*
 * Supplies a BackgroundUploadScheduler. It fetches a WorkManager from its provider, hands it to
 * AppModule.provideBackgroundUploadScheduler and rejects a null result with a
 * NullPointerException.
 */
package ch.evvarix.nfcapp.di.factory;

import androidx.work.WorkManager;

import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BackgroundUploadSchedulerFactory implements Factory<BackgroundUploadScheduler> {
  /**
   * Module whose provider method builds the scheduler; it is kept for every get() call.
   */
  private final AppModule module;

  private final Provider<WorkManager> workManagerProvider;

  public BackgroundUploadSchedulerFactory(
      AppModule module,
      Provider<WorkManager> workManagerProvider) {
    this.module = module;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public BackgroundUploadScheduler get() {
    // No instance is cached here, so each call fetches a WorkManager again and asks the module for
    // a new result.
    return proxyProvideBackgroundUploadScheduler(module, workManagerProvider.get());
  }

  public static BackgroundUploadSchedulerFactory create(
      AppModule module,
      Provider<WorkManager> workManagerProvider) {
    return new BackgroundUploadSchedulerFactory(module, workManagerProvider);
  }

  public static BackgroundUploadScheduler proxyProvideBackgroundUploadScheduler(
      AppModule instance, WorkManager workManager) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null.
    return Preconditions.checkNotNull(
        instance.provideBackgroundUploadScheduler(workManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
