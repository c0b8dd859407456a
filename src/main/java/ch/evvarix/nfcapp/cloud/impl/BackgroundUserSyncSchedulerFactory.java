/*
 * Dagger factory for BackgroundUserSyncScheduler, with the same shape as the cloud status factory:
 * a stored WorkManager provider, a static create, and newInstance doing the construction.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackgroundUserSyncSchedulerFactory implements Factory<BackgroundUserSyncScheduler> {
    private final Provider<WorkManager> workManagerProvider;

    public BackgroundUserSyncSchedulerFactory(Provider<WorkManager> workManagerProvider) {
        this.workManagerProvider = workManagerProvider;
    }

    public static BackgroundUserSyncSchedulerFactory create(Provider<WorkManager> workManagerProvider) {
        return new BackgroundUserSyncSchedulerFactory(workManagerProvider);
    }

    public static BackgroundUserSyncScheduler newInstance(WorkManager workManager) {
        return new BackgroundUserSyncScheduler(workManager);
    }

    @Override
    public BackgroundUserSyncScheduler get() {
        // Each get asks the provider again, so a new scheduler object results every time.
        return newInstance(this.workManagerProvider.get());
    }
}
