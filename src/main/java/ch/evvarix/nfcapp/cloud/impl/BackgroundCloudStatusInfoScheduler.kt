/*
 * Runs a WorkManager job that calls clearLocalReports on the app's CloudReportApi. The scheduler
 * hands the worker class, the name "cloud_status" and 15 to PeriodicWorkScheduler, which does the
 * enqueuing. The job reports success when the call returns and failure when it throws
 * CloudException.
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

class BackgroundCloudStatusInfoScheduler(workManager: WorkManager) :
    PeriodicWorkScheduler(workManager, BackgroundCloudStatusInfoScheduler.CloudMaintenanceInfoWorker::class.java, "cloud_status", 15) {
    class CloudMaintenanceInfoWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        private val logger = AppLog.TaggedLogger(CloudMaintenanceInfoWorker::class.java)

        /**
         * Looked up again on every access through the application context, so the Application must
         * implement ApplicationComponent or the cast throws ClassCastException.
         */
        private val cloudRequestExecutor: CloudReportApi
            get() = (applicationContext as ApplicationComponent).component.cloudRequestExecutor

        override fun doWork(): ListenableWorker.Result {
            logger.debug("Performing scheduled update of cloud status info ${id}")
            try {
                cloudRequestExecutor.clearLocalReports()
                logger.debug("Completed scheduled cloud status update ${id}")
                return ListenableWorker.Result.success()
            } catch (ex: CloudException) {
                logger.errorWithException(ex, "Update of cloud status %s failed. ${id}")
                return ListenableWorker.Result.failure()
            }
        }
    }
}
