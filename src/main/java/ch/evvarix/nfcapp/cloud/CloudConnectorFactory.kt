/*
 * Holds the cloud connector, report service and status provider that callers inject through the
 * setters, and routes device, group, report, session and status calls to them. Device calls go
 * through getDeviceApiAccess, which caches one DeviceCloudClient per CloudDevice and gives each
 * the current endpoints. setEnvironment attaches the bundled keystore to new endpoints and empties
 * that cache. Cloud status lives in cloudStatusInfo, is refreshed by updateCloudStatus and is read
 * through getCloudStatusInfo. Most methods dereference the injected parts with !!, so the setters,
 * and setEnvironment before any device access, must run first.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.KeyStoreLoader
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.clouddb.UserRepository
import de.trox.flowcheck.R
import ch.ergon.android.util.AppLog.TaggedLogger
import java.net.HttpURLConnection
import java.util.Date

class CloudConnectorFactory(private val keyStoreFactory: KeyStoreLoader) {
    companion object {
        private val LOG = TaggedLogger(CloudConnectorFactory::class.java)
    }

    private var connector: CloudClientApiConnector? = null
    private var reportService: ReportCloudClient? = null
    private var statusProvider: CloudStatusService? = null
    private lateinit var cloudEnvironment: CloudEndpoints
    /**
     * Starts as the EMPTY status until updateCloudStatus or setCloudStatusInfo replaces it;
     * updateCloudStatus also reads the previous value on bad gateway errors.
     */
    private var cloudStatusInfo: CloudStatusInfo = CloudStatusInfo.getEMPTY()

    private val instances = HashMap<Class<*>, Any>()
    private val accessCache = HashMap<CloudDevice, DeviceCloudClient>()

    fun getConnector(): CloudClientApiConnector? = connector
    fun getCloudStatusInfo(): CloudStatusInfo = cloudStatusInfo

    @Throws(CloudException::class)
    fun obtainDeviceId(cloudDevice: CloudDevice): String {
        // Fetched before adding the device, so that if the cloud reports the user already owns it,
        // the id from this existing access can be returned instead.
        val client = getDeviceApiAccess(cloudDevice)
        try {
            val sic = cloudDevice.sic
            return connector!!.addDevice(
                    serialNumber = cloudDevice.serialNumber,
                    sic = sic,
                    vname = null,
                    connectionTime = Date()
            )?.id ?: throw CloudException("No deviceId returned")
        } catch (exception: CloudException) {
            // Matched on the message text rather than an error code; any other CloudException is
            // rethrown unchanged.
            if (exception.message!!.startsWith("User already owns this device")) {
                return client.deviceId
            }
            throw exception
        }
    }

    @Synchronized
    fun getDeviceApiAccess(device: CloudDevice): DeviceCloudClient {
        // A cached client is reused only while checkAvailable holds; otherwise it is dropped and a
        // fresh access is requested from the connector.
        accessCache[device]?.let {
            if (it.checkAvailable()) {
                return it
            }
            accessCache.remove(device)
        }

        val access = connector!!.getDeviceApiAccess(device)
        val client = DeviceCloudClient(
                apiEndpoint = access.apiEndpoint,
                deviceId = access.deviceId,
                auth = access.authentication,
                cloudEnvironment = cloudEnvironment
        )
        accessCache[device] = client
        return client
    }

    @Throws(CloudException::class)
    fun getGroups(groupID: String) = connector!!.getGroupMembers(groupID)

    fun getConnectionStatus(): CloudUser? {
        if (isConnected()) {
            // Contacts the cloud for the user only after the local session check passes, otherwise
            // returns null.
            return connector!!.fetchUser()
        }
        return null
    }

    /**
     * Uses only the local session with no network call; the session counts only if
     * UserRepository.isLoggedIn accepts it.
     */
    fun getValidConnectionStatus() = fetchConnectionStatus().takeIf { UserRepository.isLoggedIn(it) }

    fun fetchConnectionStatus(): CloudUser? = connector?.session

    fun isConnected(): Boolean = getValidConnectionStatus() != null

    fun loadReport(loadReportRequest: LoadReportRequest) = reportService!!.loadReport(loadReportRequest)

    fun logout() = connector!!.clearSession()

    fun generateCommissioningReport(report: CommissioningGenerateReportRequest) = reportService!!.generateCommissioningReport(report)

    fun getReportsList(request: GetReportsListRequest) = reportService!!.getReportList(request)

    fun generateReport(report: GenerateReportRequest): String? {
        // Unlike the other report methods, this one checks the session first and returns null
        // instead of calling the service when logged out.
        return if (isConnected()) {
            reportService!!.createReport(report)
        } else {
            null
        }
    }

    fun setConnector(connector: CloudClientApiConnector?) {
        this.connector = connector
    }

    fun setStatusProvider(statusProvider: CloudStatusService?) {
        this.statusProvider = statusProvider
    }

    @Synchronized
    fun setEnvironment(environment: CloudEndpoints) {
        this.cloudEnvironment = environment
        applyEnvironment(cloudEnvironment)
        // Cached clients were built with the previous endpoints, so they are discarded.
        accessCache.clear()
    }

    fun setReportService(reportService: ReportCloudClient?) {
        this.reportService = reportService
    }

    fun applyEnvironment(env: CloudEndpoints) {
        // Loaded anew from the raw resource on each call; a null result aborts with
        // IllegalArgumentException.
        val keyStore = keyStoreFactory.loadKeyStore(R.raw.keystore)
                ?: throw IllegalArgumentException("configuration error: keystore required but could not be created")
        env.keyStore = keyStore
    }

    fun updateCloudStatus() {
        // With no status provider set, the result is EMPTY.
        cloudStatusInfo = try {
            (statusProvider?.fetchStatus() ?: CloudStatusInfo.getEMPTY()).also {
                LOG.debug("Cloud status updated to: $it")
            }
        } catch (e: CloudException) {
            when (e.errorCode) {
                HttpURLConnection.HTTP_BAD_GATEWAY -> {
                    when {
                        // On a 502 a status that was UP or UNKNOWN becomes CURRENT_MAINTENANCE,
                        // while any other state is kept, so an existing maintenance state survives
                        // repeated 502s; other CloudException codes reset to EMPTY, and exceptions
                        // of other types propagate.
                        listOf(CloudStatusLevel.UP, CloudStatusLevel.UNKNOWN).contains(cloudStatusInfo.state) -> {
                            LOG.errorMessage("Setting CloudStatusInfo to Maintenance on bad gateway error", e)
                            CloudStatusInfo(CloudStatusLevel.CURRENT_MAINTENANCE, "")
                        }
                        else -> {
                            LOG.errorMessage("Keeping last known CloudStatusInfo on bad gateway error", e)
                            cloudStatusInfo
                        }
                    }
                }
                else -> {
                    LOG.errorMessage("Exception while updating CloudStatusInfo", e)
                    CloudStatusInfo.getEMPTY()
                }
            }
        }
    }

    @Keep
    fun setCloudStatusInfo(cloudStatusInfo: CloudStatusInfo) {
        this.cloudStatusInfo = cloudStatusInfo
    }

    @Throws(CloudException::class)
    fun transferDevice(deviceId: String, ownerId: String, withData: Boolean, accept: Boolean): Boolean {
        return try {
            connector!!.requestDeviceTransfer(ownerId, deviceId, withData, accept)
        } catch (exception: CloudException) {
            // A transfer to an owner who already holds the device counts as success and returns
            // true.
            if (exception.message!!.contains("already owned by receiver")) {
                true
            } else {
                throw exception
            }
        }
    }
}
