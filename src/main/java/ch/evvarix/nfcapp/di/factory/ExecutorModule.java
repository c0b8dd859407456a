/*
 * Centres background work on one Guava-decorated single-thread scheduled executor.
 * provideExecutor, provideListeningExecutorService and provideScheduledExecutorService each return
 * the ListeningScheduledExecutorService they receive. With one such instance bound, work submitted
 * under all three types shares a single thread. UI work goes through a UiDispatcher, and
 * provideHandler creates an Android Handler.
 */
package ch.evvarix.nfcapp.di.factory;

import android.os.Handler;

import ch.ergon.android.util.ui.UiDispatcher;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorModule {

    public final Executor provideExecutor(ListeningScheduledExecutorService executorService) {
        return executorService;
    }

    public final Executor provideUiExecutor(UiDispatcher executor) {
        return executor;
    }

    public final Handler provideHandler() {
        // new Handler() binds to the calling thread's Looper and throws if that thread has none,
        // so this provider must run on a thread with a Looper, such as the main thread.
        return new Handler();
    }

    public final ListeningExecutorService provideListeningExecutorService(ListeningScheduledExecutorService executorService) {
        return executorService;
    }

    public final ScheduledExecutorService provideScheduledExecutorService(ListeningScheduledExecutorService executorService) {
        return executorService;
    }

    public final UiDispatcher provideUiDispatcher() {
        return new UiDispatcher();
    }

    public final ListeningScheduledExecutorService provideListeningScheduledExecutor() {
        // Only one thread backs this executor, so scheduled and submitted tasks run strictly one
        // after another, and a long task delays every later one.
        return MoreExecutors.listeningDecorator(
                Executors.newSingleThreadScheduledExecutor());
    }
}
