/*
 * Enqueues a repeating WorkManager job for workerClass, using getDelayMinutes() as the repeat
 * interval and the request tag as both tag and unique work name. Because of the KEEP policy,
 * calling enqueueWork again while work of that name exists leaves the existing schedule unchanged.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of periodic work scheduler.
 * The periodic work request will run at the specified interval.
 */
public class PeriodicWorkScheduler extends WorkRequestScheduler {

    /**
     * Kept alongside the base class's getters for the tag and interval, which enqueueWork also
     * reads.
     */
    private final WorkManager workManager;
    private final Class< ? extends ListenableWorker > workerClass;

    public PeriodicWorkScheduler( @NonNull WorkManager workManager,
                                  @NonNull Class< ? extends ListenableWorker > workerClass,
                                  @NonNull String requestTag,
                                  long delayMinutes ) {
        super( workManager, workerClass, requestTag, delayMinutes );

        Intrinsics.checkNotNullParameter( workManager, "workManager" );
        Intrinsics.checkNotNullParameter( workerClass, "workerClass" );
        Intrinsics.checkNotNullParameter( requestTag, "requestTag" );

        this.workManager = workManager;
        this.workerClass = workerClass;
    }

    @Override
    public void enqueueWork( @NonNull Constraints constraints ) {
        Intrinsics.checkNotNullParameter( constraints, "constraints" );

        // WorkManager raises periodic intervals below its 15-minute minimum to 15 minutes, so a
        // delayMinutes of 5 still repeats every 15 minutes. The constraints apply to every run.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder( workerClass, getDelayMinutes(), TimeUnit.MINUTES )
                .setConstraints( constraints )
                .addTag( getRequestTag() )
                .build();

        getLogger().info("Scheduling " + getRequestTag() + " " + workRequest.getId() + " every " + getDelayMinutes() + " minutes" );
        // With KEEP, if unique work named by the tag is already enqueued or running, this request
        // is dropped and the earlier interval and constraints stay in force.
        workManager.enqueueUniquePeriodicWork( getRequestTag(), ExistingPeriodicWorkPolicy.KEEP, workRequest );
    }
}
