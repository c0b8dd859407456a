/*
 * Runs a Runnable on an AsyncTask worker and shows a progress view only if the work outlasts a
 * delay. onPreExecute schedules the show step on the main looper; onPostExecute cancels it and
 * hides the view, so short tasks never flash the indicator.
 */
package ch.ergon.android.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class DelayedProgressTask extends AsyncTask<Void, Void, Void> {
    private final Runnable backgroundRunnable;
    private final long delayMillis;
    private final Runnable showProgressRunnable;
    private final WeakReference<View> progressViewRef;
    private final Handler handler;

    public DelayedProgressTask(Runnable backgroundRunnable, View progressView, long delayMillis) {
        this.backgroundRunnable = backgroundRunnable;
        this.delayMillis = delayMillis;
        // Held weakly so a pending task does not keep the view reachable; both the show and hide
        // steps skip a view that has been collected.
        this.progressViewRef = new WeakReference<>(progressView);
        this.handler = new Handler(Looper.getMainLooper());
        showProgressRunnable = new Runnable() {
            @Override
            public final void run() {
                View progressView = progressViewRef.get();
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    protected Void doInBackground(Void... voids) {
        backgroundRunnable.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Removing the pending show first prevents it from making the view visible after it has
        // been hidden.
        handler.removeCallbacks(showProgressRunnable);
        View progressView = this.progressViewRef.get();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        handler.postDelayed(showProgressRunnable, delayMillis);
    }
}
