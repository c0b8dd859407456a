/*
 * Background task that fills a ProgressBar from 0 to 100 over a set duration. doInBackground polls
 * an elapsed-time timer about 100 times per duration and publishes percentages, and
 * onProgressUpdate applies them on the UI thread. pauseTimer and startTimer stop and resume the
 * timer. requestStop ends the loop early, which skips the listener callback and the final 100.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import ch.ergon.android.util.ElapsedTimer;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressTimerTask extends AsyncTask<Void, Integer, Void> {
    private final AtomicBoolean stopRequested = new AtomicBoolean();
    private final ElapsedTimer timer;
    private final List<ProgressListener> listeners;
    private long startTime = 0;
    @SuppressLint("StaticFieldLeak")
    private final ProgressBar progressBar;
    private int durationMillis;
    private long stepMillis;

    public ProgressTimerTask(ProgressBar progressBar, int durationSeconds) {
        this.timer = ElapsedTimer.create();
        this.listeners = new ArrayList<>();
        this.progressBar = progressBar;
        // For example, 10 seconds gives 10000 ms and a 100 ms step, which is roughly one percent
        // per step.
        this.durationMillis = durationSeconds * 1000;
        this.stepMillis = durationMillis / 100;
    }

    private void notifyListeners() {
        for (ProgressListener l : listeners) {
            l.onProgressStep();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        startTimer();
        int progressSoFar = 0;
        publishProgress(progressSoFar);
        stopRequested.set(false);

        // Exits once the elapsed time reaches the duration or a stop is requested.
        while (timer.elapsed(TimeUnit.MILLISECONDS) - startTime < durationMillis && !stopRequested.get()) {
            Uninterruptibles.sleepUninterruptibly(stepMillis, TimeUnit.MILLISECONDS);
            // While the timer is paused, the loop only sleeps and publishes nothing.
            if (!timer.isRunning()) {
                continue;
            }

            // For example, 2500 ms elapsed of 10000 ms gives 25.
            int timerProgress = (int) (((double) timer.elapsed(TimeUnit.MILLISECONDS) / durationMillis) * 100);

            if (timerProgress > progressSoFar) {
                progressSoFar = timerProgress;
                publishProgress(timerProgress);
            } else {
                // When elapsed time has not raised the percentage, the same value is shown again
                // and progressSoFar is bumped by one.
                publishProgress(progressSoFar);
                progressSoFar++;
            }
        }
        if (!stopRequested.get()) {
            notifyListeners();
            publishProgress(100);
        }
        startTime = 0;
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the last value is applied if several arrive in one batch.
        progressBar.setProgress(values[values.length - 1]);
    }

    public synchronized void pauseTimer() {
        if (this.timer.isRunning()) {
            this.timer.stop();
        }
    }

    public synchronized void startTimer() {
        if (!this.timer.isRunning()) {
            this.timer.start();
        }
    }

    public void requestStop() {
        stopRequested.set(true);
    }

    public void setDuration(int durationSeconds) {
        // The loop reads these fields on each pass, so a new duration takes effect while the task
        // runs.
        this.durationMillis = durationSeconds * 1000;
        this.stepMillis = durationMillis / 100;
    }
}
