/*
 * Schedules a single deferred WorkManager job for a given worker class, tagged with requestTag and
 * delayed by delayMinutes. scheduleIfNotLocal cancels all pending work with that tag before
 * enqueuing, so repeated calls replace the earlier pending job instead of stacking them.
 * enqueueWork builds the one-time request and can be overridden to change how it is built.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import ch.ergon.android.util.AppLog.TaggedLogger;

import java.util.concurrent.TimeUnit;

public class WorkRequestScheduler {
    private final TaggedLogger logger = new TaggedLogger(WorkRequestScheduler.class);
    private final String requestTag;
    private final long delayMinutes;
    private final Class<? extends ListenableWorker> workerClass;
    private final WorkManager workManager;

    public WorkRequestScheduler(WorkManager workManager, Class<? extends ListenableWorker> workerClass, String requestTag, long delayMinutes) {
        this.workManager = workManager;
        this.workerClass = workerClass;
        this.requestTag = requestTag;
        this.delayMinutes = delayMinutes;
    }

    public final void cancelPending() {
        this.logger.debug("Cancelling " + this.requestTag + " background operation");
        // Cancels every job carrying this tag, including ones enqueued by other schedulers that
        // use the same tag.
        this.workManager.cancelAllWorkByTag(this.requestTag);
    }

    public void enqueueWork(Constraints constraints) {
        // The initial delay counts from enqueue time; e.g. delayMinutes 15 makes the worker
        // eligible after 15 minutes, and it then still waits for its constraints.
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(this.workerClass).setConstraints(constraints).setInitialDelay(this.delayMinutes, TimeUnit.MINUTES).addTag(this.requestTag).build();
        OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequest;
        TaggedLogger taggedLogger = this.logger;
        taggedLogger.info("Scheduling " + this.requestTag + ' ' + oneTimeWorkRequest.getId() + " in " + this.delayMinutes + " minutes");
        this.workManager.enqueue(oneTimeWorkRequest);
    }

    public final long getDelayMinutes() {
        return this.delayMinutes;
    }

    public final TaggedLogger getLogger() {
        return this.logger;
    }

    public final String getRequestTag() {
        return this.requestTag;
    }

    public final void scheduleIfNotLocal() {
        cancelPending();
        if ("local".equals("production")) {
            this.logger.debug("Not scheduling " + this.requestTag + " while in local environment");
            return;
        }
        // The job runs only with a connected network and a battery that is not low.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build();
        enqueueWork(constraints);
    }
}
