/*
 * Defines a WorkManager job that calls refreshSession on the app's CloudReportApi.
 * PeriodicWorkScheduler receives the worker class, the name "user-sync" and 15. A CloudException
 * gives a failed Result, and a normal return gives success.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.ApplicationComponent
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.ergon.android.util.AppLog

class BackgroundUserSyncScheduler(workManager: WorkManager) :
    PeriodicWorkScheduler(workManager, BackgroundUserSyncScheduler.BackgroundUserSyncWorker::class.java, "user-sync", 15) {
    class BackgroundUserSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        private val logger = AppLog.TaggedLogger(BackgroundUserSyncWorker::class.java)

        /**
         * Resolved from the Application on each access; the cast requires the Application to
         * implement ApplicationComponent.
         */
        private val cloudRequestExecutor: CloudReportApi
            get() = (applicationContext as ApplicationComponent).component.cloudRequestExecutor

        override fun doWork(): ListenableWorker.Result {
            logger.debug("Performing scheduled user sync ${id}")
            try {
                cloudRequestExecutor.refreshSession()
                logger.debug("Completed scheduled user sync ${id}")
                return ListenableWorker.Result.success()
            } catch (ex: CloudException) {
                logger.errorWithException(ex, "User sync %s failed. ${id}")
                return ListenableWorker.Result.failure()
            }
        }
    }
}
