/*
 * Builds a VibrationTask from a Vibrator, a ListeningExecutorService and two Executors through
 * AppModule.provideVibrationController. get resolves the four Providers in field order and passes
 * the values to the static provideVibratorExecutor. That method calls the module and throws
 * NullPointerException if it returns null. Callers holding resolved values can use
 * provideVibratorExecutor directly.
 */
package ch.evvarix.nfcapp.di.factory;

import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;

import ch.evvarix.nfcapp.update.VibrationTask;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class VibrationTaskFactory implements Factory<VibrationTask> {
    private final AppModule module;

    private final Provider<Vibrator> vibratorProvider;

    /**
     * Guava's ListeningExecutorService is itself an Executor. So in provideVibratorExecutor its
     * value would also compile in the uiExecutor or worker position. At the Provider level the
     * generic types keep it apart, because a Provider of ListeningExecutorService is not a
     * Provider of Executor.
     */
    private final Provider<ListeningExecutorService> listeningExecutorProvider;

    private final Provider<Executor> uiExecutorProvider;

    /**
     * uiExecutorProvider and workerProvider share the type Executor, so only their position tells
     * them apart. Swapping them in the constructor, create or get still compiles but gives each
     * executor to the other parameter.
     */
    private final Provider<Executor> workerProvider;

    public VibrationTaskFactory(AppModule module, Provider<Vibrator> vibratorProvider,
            Provider<ListeningExecutorService> listeningExecutorProvider,
            Provider<Executor> uiExecutorProvider, Provider<Executor> workerProvider) {
        this.module = module;
        this.vibratorProvider = vibratorProvider;
        this.listeningExecutorProvider = listeningExecutorProvider;
        this.uiExecutorProvider = uiExecutorProvider;
        this.workerProvider = workerProvider;
    }

    public static VibrationTaskFactory create(AppModule module,
            Provider<Vibrator> vibratorProvider, Provider<ListeningExecutorService> listeningExecutorProvider,
            Provider<Executor> uiExecutorProvider, Provider<Executor> workerProvider) {
        return new VibrationTaskFactory(module, vibratorProvider, listeningExecutorProvider, uiExecutorProvider, workerProvider);
    }

    /**
     * Forwards the four values to the module in the order received, uiExecutor before worker. The
     * arguments are not checked, only the returned task.
     */
    public static VibrationTask provideVibratorExecutor(AppModule module, Vibrator vibrator,
            ListeningExecutorService listeningExecutor, Executor uiExecutor, Executor worker) {
        return Preconditions.checkNotNull(module.provideVibrationController(vibrator, listeningExecutor, uiExecutor, worker), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public VibrationTask get() {
        // Arguments are evaluated left to right, so the Vibrator is fetched first and the worker
        // Executor last. A throwing Provider skips the rest and the module call.
        return provideVibratorExecutor(module, vibratorProvider.get(), listeningExecutorProvider.get(), uiExecutorProvider.get(), workerProvider.get());
    }
}
