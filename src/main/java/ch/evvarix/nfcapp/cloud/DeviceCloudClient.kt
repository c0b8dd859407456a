/*
 * Wraps the device endpoints of the cloud API for a single deviceId: reading device info,
 * requesting a short-lived claiming code, and posting network and device data. Every request
 * builds a fresh API client from DeviceApiClientCache and runs it through saveExecuteCall
 * inherited from BaseCloudCall. The available flag and cachedDeviceInfo are shared state:
 * authentication errors and failed checks clear the flag, and each fetch overwrites the cached
 * info.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.nfcapp.cloud.impl.BaseCloudCall
import ch.evvarix.nfcapp.cloud.impl.DeviceApiClientCache
import ch.evvarix.nfcapp.cloud.impl.TaskTracker
import ch.evvarix.nfcapp.model.config.AppInstanceId

class DeviceCloudClient(
    apiEndpoint: String,
    val deviceId: String,
    auth: DeviceApiAccessV3.Authentication,
    cloudEnvironment: CloudEndpoints
) : BaseCloudCall() {

    private val apiClient = DeviceApiClientCache(apiEndpoint, auth, cloudEnvironment)
    private val sessionHolder = TaskTracker()
    /**
     * Within this class it only ever goes from true to false; once false, checkAvailable answers
     * without a network call.
     */
    private var available = true
    private var cachedDeviceInfo: DeviceInfoV2? = null

    private fun createDeviceApi(appInstanceId: AppInstanceId? = null) = apiClient.newApiClient(appInstanceId)

    override fun onCallFinished() {
    }

    override fun handleAuthenticationError(statusCode: Int) {
        available = false
    }

    fun fetchDeviceInfo(): DeviceInfoV2? {
        val call = createDeviceApi().getDevice(deviceId)
        val result = saveExecuteCall(call)
        cachedDeviceInfo = result.body()
        return cachedDeviceInfo
    }

    fun requestClaimingCode(): String {
        val clearanceRequest = ClaimingClearanceRequestV2().apply {
            validForMinutes = 5
        }
        val call = createDeviceApi().postClaimingClearanceRequest(deviceId, clearanceRequest)
        val result = saveExecuteCall(call)
        return result.body()!!.code
    }

    /**
     * Fetches only while nothing is cached; since a fetch can store null, a null result is fetched
     * again on the next call.
     */
    fun getDeviceInfo() = cachedDeviceInfo ?: fetchDeviceInfo()

    fun checkAvailable(): Boolean {
        if (!available) {
            return false
        }

        // Any CloudException from this probe fetch marks the client unavailable for all later
        // checks.
        return try {
            fetchDeviceInfo()
            true
        }
        catch (e: CloudException) {
            available = false
            false
        }
    }

    fun postDeviceNetwork(deviceNetwork: DeviceNetworkV2, appInstanceId: AppInstanceId?) {
        saveExecuteCall(createDeviceApi(appInstanceId).postDeviceNetwork(deviceId, deviceNetwork))
    }

    fun postDeviceData(data: DeviceDataV2, appInstanceId: AppInstanceId?) {
        val call = createDeviceApi(appInstanceId).postDeviceData(deviceId, data)
        saveExecuteCall(call)
    }
}
