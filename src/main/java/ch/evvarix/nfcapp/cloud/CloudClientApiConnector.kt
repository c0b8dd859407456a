package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.EventLogBody
import ch.evvarix.nfcapp.cloud.impl.BaseCloudCall
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.clouddb.UserRepository
import ch.evvarix.nfcapp.e.SyncState
import ch.evvarix.nfcapp.ui.activities.StatusInfo
import ch.ergon.android.util.AppLog.TaggedLogger
import com.squareup.otto.Bus
import java.util.Date

/**
 * Talks to the client API for the user of the current session. The session is the stored user
 * (id "default" when nobody is logged in); its tokens are kept in the user repository.
 */
abstract class CloudClientApiConnector(
        val clientApiFactory: CloudApiProvider<ClientApiV3Client>,
        protected val networkStateProvider: NetworkStateProvider,
        protected val userRepository: UserRepository,
        protected val eventBus: Bus
) : BaseCloudCall() {

    companion object {
        private val LOG = TaggedLogger(CloudClientApiConnector::class.java)
        const val DEFAULT_USER_ID = "default"
        private const val DEVICE_API_VERSION = "v2"
        private const val LOG_HOST = "mobile"
        private const val LOG_ENVIRONMENT = "production"
        private const val LOG_TYPE = "assistant-events"
    }

    @Volatile
    var session: CloudUser? = null
        protected set

    init {
        // A user stored by an earlier run keeps its session; the stored tokens are used again, the
        // anonymous user connects anonymously again.
        try {
            val user = userRepository.currentUser
            if (UserRepository.isLoggedIn(user)) {
                session = user
                clientApiFactory.connectWithRefreshToken(user.accessToken, user.refreshToken, this)
            } else if (user != null) {
                session = user
                clientApiFactory.connectAnonymously(this)
            }
        } catch (e: RuntimeException) {
            LOG.warn("Could not restore the cloud session", e)
        }
    }

    private fun api(): ClientApiV3Client = clientApiFactory.newApiClient(null)

    private fun isLoggedIn() = UserRepository.isLoggedIn(session)

    /**
     * Signs in with the password grant and stores the user with its tokens. On failure the
     * anonymous connection is restored and the CloudException is thrown.
     */
    @Throws(CloudException::class)
    open fun login(email: String, password: String) {
        clientApiFactory.connectWithUser(email, password, this)
        val user = try {
            saveExecuteCall(api().user).body() ?: throw CloudException("No user returned")
        } catch (e: CloudException) {
            if (!isLoggedIn()) {
                clientApiFactory.connectAnonymously(this)
            }
            throw e
        }
        val cloudUser = CloudUser(user).apply {
            accessToken = clientApiFactory.accessToken
            refreshToken = clientApiFactory.refreshToken
            lastLogin = Date()
        }
        userRepository.setUser(cloudUser)
        session = cloudUser
        LOG.info("Logged in as %s", cloudUser.email)
        eventBus.post(CloudModuleStub())
    }

    /**
     * Makes the anonymous user the current one and connects with the client credentials grant.
     */
    open fun createDefaultSession() {
        val defaultUser = CloudUser().apply {
            id = DEFAULT_USER_ID
            lastLogin = Date()
        }
        clientApiFactory.connectAnonymously(this)
        session = defaultUser
        try {
            userRepository.setUser(defaultUser)
        } catch (e: RuntimeException) {
            LOG.warn("Could not store the default user", e)
        }
    }

    /**
     * Logs out: the stored tokens are dropped and the anonymous session takes over.
     */
    open fun clearSession() {
        userRepository.clearUsers()
        createDefaultSession()
    }

    /**
     * Reads the user again (roles may have changed) and stores it with the current tokens.
     */
    @Throws(CloudException::class)
    open fun fetchUser(): CloudUser? {
        val user = saveExecuteCall(api().user).body() ?: return session
        val previous = session
        val cloudUser = CloudUser(user).apply {
            accessToken = clientApiFactory.accessToken ?: previous?.accessToken
            refreshToken = clientApiFactory.refreshToken ?: previous?.refreshToken
            lastLogin = previous?.lastLogin ?: Date()
        }
        userRepository.setUser(cloudUser)
        session = cloudUser
        return cloudUser
    }

    @Throws(CloudException::class)
    fun addDevice(serialNumber: String, sic: String, vname: String?, connectionTime: Date): ResourceRefV3.DeviceRefV3? {
        val operation = DeviceAddOperationV3(DeviceAddOperationV3.DeviceAddDataV3(serialNumber, sic, vname, connectionTime))
        return saveExecuteCall(api().addDevice(operation)).body()
    }

    @Throws(CloudException::class)
    fun getDeviceApiAccess(device: CloudDevice): DeviceApiAccessV3 {
        val request = DeviceApiAccessRequestV3.Builder()
                .setDeviceApiVersion(DEVICE_API_VERSION)
                .setDevice(
                        device.nfcId,
                        device.sic,
                        device.serialNumber,
                        device.connectionTime,
                        device.registrationData?.softwareModuleVersions ?: HashMap(),
                        device.registrationData?.dataProfileId?.cloudRepresentation
                )
                .create()
        return saveExecuteCall(api().postDeviceApiAccessRequest(request)).body()
                ?: throw CloudException("No device api access returned")
    }

    @Throws(CloudException::class)
    fun getGroupMembers(groupId: String): List<UserGroupMemberV3> =
            saveExecuteCall(api().getUserGroupMembers(groupId, null, null, null, null)).body()?.items ?: emptyList()

    /**
     * True when the owner changed at once, false while the transfer waits for the receiver.
     */
    @Throws(CloudException::class)
    fun requestDeviceTransfer(ownerId: String, deviceId: String, withData: Boolean, accept: Boolean): Boolean {
        val response = saveExecuteCall(api().postTransferRequest(deviceId, TransferRequestV3(ownerId, withData, accept)))
        return response.body()?.isCompleted ?: false
    }

    @Throws(CloudException::class)
    fun sendClientLog(timestamp: Long, entry: AssistantEventLogEntry) {
        saveExecuteCall(api().postClientLog(LOG_HOST, LOG_ENVIRONMENT, LOG_TYPE, EventLogBody(timestamp, entry)))
    }

    /**
     * A token request finished: tokens that changed are stored with the logged-in user.
     */
    override fun onCallFinished() {
        val user = session
        if (!UserRepository.isLoggedIn(user)) return
        val accessToken = clientApiFactory.accessToken ?: return
        if (accessToken != user!!.accessToken) {
            user.accessToken = accessToken
            user.refreshToken = clientApiFactory.refreshToken ?: user.refreshToken
            userRepository.setUser(user)
        }
    }

    /**
     * A rejected token (401) or a failed token request (0) ends a logged-in session.
     */
    public override fun handleAuthenticationError(statusCode: Int) {
        if (statusCode != 401 && statusCode != 0) return
        if (isLoggedIn()) {
            LOG.warn("Logged out by the cloud (status %d)", statusCode)
            clearSession()
            eventBus.post(StatusInfo(SyncState.LOG_OUT))
        }
    }
}
