/*
 * Defines a WorkManager job that calls disconnect on the app's CloudReportApi. The scheduler
 * passes it to WorkRequestScheduler under the name "data-upload" with the value 15.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.ApplicationComponent
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.ergon.android.util.AppLog

class BackgroundUploadScheduler(private val workManager: WorkManager) :
    WorkRequestScheduler(workManager, BackgroundUploadWorker::class.java, "data-upload", 15) {
    class BackgroundUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        private val logger = AppLog.TaggedLogger(BackgroundUploadWorker::class.java)

        private val cloudRequestExecutor: CloudReportApi
            get() = (applicationContext as ApplicationComponent).component.cloudRequestExecutor

        override fun doWork(): ListenableWorker.Result {
            logger.debug("Performing scheduled background upload ${id}")
            // Nothing is caught here, so an exception from disconnect propagates out of doWork; a
            // normal return always reports success.
            cloudRequestExecutor.disconnect()
            logger.debug("Completed scheduled background upload ${id}")
            return ListenableWorker.Result.success()
        }
    }
}
