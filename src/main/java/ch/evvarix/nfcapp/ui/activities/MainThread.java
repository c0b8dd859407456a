/*
 * Hands runnables to one handler bound to the main looper, so each runs later on the UI thread.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the UI thread.
 */
public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
