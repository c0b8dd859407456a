/*
 * Each get call goes straight to the static provideWorkManager, so the module method runs again
 * every time and this class caches nothing.
 */
package ch.evvarix.nfcapp.di.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides androidx.work.WorkManager from AppModule.provideWorkManager and needs no other dependency.
 */
public final class WorkManagerFactory implements Factory<androidx.work.WorkManager> {
    private final AppModule module;

    public WorkManagerFactory(AppModule module) {
        this.module = module;
    }

    public static WorkManagerFactory create(AppModule module) {
        return new WorkManagerFactory(module);
    }

    /**
     * A null from the module becomes a NullPointerException carrying the given message.
     */
    public static androidx.work.WorkManager provideWorkManager(AppModule module) {
        return Preconditions.checkNotNull(module.provideWorkManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public androidx.work.WorkManager get() {
        return provideWorkManager(module);
    }
}
