/*
 * Dagger factory for BackgroundCloudStatusInfoScheduler: create wraps a WorkManager provider, and
 * get resolves that provider and hands the result to newInstance, which calls the constructor
 * directly.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackgroundCloudStatusInfoSchedulerFactory implements Factory<BackgroundCloudStatusInfoScheduler> {
    private final Provider<WorkManager> workManagerProvider;

    public BackgroundCloudStatusInfoSchedulerFactory(Provider<WorkManager> workManagerProvider) {
        this.workManagerProvider = workManagerProvider;
    }

    public static BackgroundCloudStatusInfoSchedulerFactory create(Provider<WorkManager> workManagerProvider) {
        return new BackgroundCloudStatusInfoSchedulerFactory(workManagerProvider);
    }

    public static BackgroundCloudStatusInfoScheduler newInstance(WorkManager workManager) {
        return new BackgroundCloudStatusInfoScheduler(workManager);
    }

    @Override
    public BackgroundCloudStatusInfoScheduler get() {
        // A fresh scheduler is built on every call; any sharing of the WorkManager comes from the
        // provider, not from this factory.
        return newInstance(this.workManagerProvider.get());
    }
}
