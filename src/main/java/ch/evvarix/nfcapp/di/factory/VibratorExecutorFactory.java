package ch.evvarix.nfcapp.di.factory;

import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;

import ch.evvarix.nfcapp.update.VibrationTask;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Provides VibrationTask from a Vibrator, a ListeningExecutorService and two Executor instances
 * through AppModule.provideVibrationController.
 */
public final class VibratorExecutorFactory implements Factory<VibrationTask> {
    private final AppModule module;

    private final Provider<Vibrator> vibratorProvider;

    private final Provider<ListeningExecutorService> listeningExecutorProvider;

    private final Provider<Executor> executorProvider;

    /**
     * executorProvider and executorProvider1 share the type Executor, so only their position tells
     * them apart. Swapping them in the constructor, create or get still compiles but gives each
     * executor to the other parameter.
     */
    private final Provider<Executor> executorProvider1;

    public VibratorExecutorFactory(AppModule module, Provider<Vibrator> vibratorProvider,
            Provider<ListeningExecutorService> listeningExecutorProvider,
            Provider<Executor> executorProvider, Provider<Executor> executorProvider1) {
        this.module = module;
        this.vibratorProvider = vibratorProvider;
        this.listeningExecutorProvider = listeningExecutorProvider;
        this.executorProvider = executorProvider;
        this.executorProvider1 = executorProvider1;
    }

    public static VibratorExecutorFactory create(AppModule module,
            Provider<Vibrator> vibratorProvider, Provider<ListeningExecutorService> listeningExecutorProvider,
            Provider<Executor> executorProvider, Provider<Executor> executorProvider1) {
        return new VibratorExecutorFactory(module, vibratorProvider, listeningExecutorProvider, executorProvider, executorProvider1);
    }

    public static VibrationTask provideVibratorExecutor(AppModule module, Vibrator vibrator,
            ListeningExecutorService listeningExecutor, Executor executor, Executor executor1) {
        // A null from provideVibrationController throws NullPointerException.
        return Preconditions.checkNotNull(module.provideVibrationController(vibrator, listeningExecutor, executor, executor1), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public VibrationTask get() {
        return provideVibratorExecutor(module, vibratorProvider.get(), listeningExecutorProvider.get(), executorProvider.get(), executorProvider1.get());
    }
}
