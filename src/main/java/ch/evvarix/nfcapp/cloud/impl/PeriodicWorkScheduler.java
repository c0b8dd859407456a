package ch.evvarix.nfcapp.cloud.impl;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.c_2;
import androidx.work.f_2;
import androidx.work.p;
import androidx.work.v;

import java.util.concurrent.TimeUnit;

import kotlin.k0.e.l;

/**
 * Implementation of periodic work scheduler.
 * The periodic work request will run at the specified interval.
 */
public class PeriodicWorkScheduler extends WorkRequestScheduler {

    /**
     * Separate copies of the constructor arguments. enqueueWork reads these rather than the
     * superclass's state.
     */
    private final v workManager2;
    private final Class< ? extends ListenableWorker > workerClass2;

    public PeriodicWorkScheduler( @NonNull v workManager,
                                  @NonNull Class< ? extends ListenableWorker > workerClass,
                                  @NonNull String requestTag,
                                  long delayMinutes ) {
        super( workManager, workerClass, requestTag, delayMinutes );

        l.e( workManager, "workManager" );
        l.e( workerClass, "workerClass" );
        l.e( requestTag, "requestTag" );

        workManager2 = workManager;
        workerClass2 = workerClass;
    }

    @Override
    public void enqueueWork( @NonNull c_2 constraints ) {
        l.e( constraints, "constraints" );

        // delayMinutes is the repeat interval, as the log line below states, not a delay before
        // the first run.
        p workRequest = new p.a( workerClass2, getDelayMinutes(), TimeUnit.MINUTES )
                .e( constraints )
                .a( getRequestTag() )
                .b();

        getLogger().info2("Scheduling " + getRequestTag() + " " + workRequest.a() + " every " + getDelayMinutes() + " minutes" );
        workManager2.d( getRequestTag(), f_2.KEEP, workRequest );
    }
}
