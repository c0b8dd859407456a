/*
 * Runs the device-ownership transfer workflow: the user picks an owner, the controller fetches
 * device and ownership data from the cloud, chooses between a direct change, a transfer awaiting
 * acceptance, a rescan or an error, and sends the matching state to the activity.
 * updateTransferState stores the owner name, then showTransferProgress runs fetchTransferInfo
 * first and changeDeviceOwner on a later call. The two share pendingTransferInfo and a single
 * changeJob that every new run cancels. Cloud calls run on the secondary context, results are
 * applied on the primary context, and only while the job is still active.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudErrorCodeException
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.impl.CloudHttpException
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowController
import ch.evvarix.nfcapp.ui.activities.cloudlogin.CloudLoginController
import ch.evvarix.nfcapp.update.ReadConfigurationTask
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.task.CommandResult
import ch.ergon.android.util.task.ResultCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DigitalOwnershipWorkflowControllerImpl(
    private val workflowActivity: DigitalOwnershipWorkflowActivity,
    networkStateListener: NetworkStateProvider,
    cloudConnector: CloudConnectorFactory,
    private val readCommand: ReadConfigurationTask,
    internal val coroutineContextProvider: CoroutineContextProvider,
    private val logEventHandler: AssistantEventLogEventHandler
) : CloudLoginController(workflowActivity, networkStateListener, cloudConnector), DigitalOwnershipWorkflowController {

    /**
     * Set only by fetchTransferInfo, consumed and cleared by changeDeviceOwner, and cleared by
     * updateTransferState. Whether it is null decides which step showTransferProgress takes.
     */
    private var pendingTransferInfo: TransferInfo? = null
    override fun getActivity(): DigitalOwnershipWorkflowActivity = workflowActivity

    override fun getScreenName(): String = "digitalOwnership"

    val cloudStatus: CloudEventLoggingSettings
        get() = CloudEventLoggingSettings.Companion.enableWithContext(createValueProvider())
    /**
     * Holds the logged-in user's id or the typed owner. It becomes TransferInfo.newOwner and is
     * inserted into strings by getString. While it is still empty, the transfer ends as
     * UNSPECIFIED_USER.
     */
    private var ownerName: String = ""
    /**
     * Receives the configuration read that showRescanPrompt starts. On success it applies the
     * configuration, restarts the initial cloud requests and marks the change as successful.
     * Cancellation and a null result do nothing.
     */
    private val ownerChangeListener = object : ResultCallback.SimpleResultCallback<Configuration>() {
        override fun onCancelled() {
        }

        override fun onResult(result: CommandResult<Configuration>?) {
            if (result?.isSuccess == true) {
                activity.applyDeviceConfiguration(result.value)
                activity.requestInitialCloudRequests()
                activity.applyState(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL)
            } else if (result != null) {
                activity.handleFailure(result.exception)
            }
        }
    }
    override fun getAnalytics(): AssistantEventLogEventHandler = logEventHandler

    override fun setWarningViewVisible(isVisible: Boolean, targetState: Int?) {
        activity.uiHandler.showWarning(isVisible, targetState)
    }

    /**
     * Only one fetch or change runs at a time, because each launch cancels this job first.
     * resetState cancels it too, and the isActive checks then drop the late result.
     */
    private var changeJob: Job? = null

    /**
     * Moves on only while loading, with a connected device and a valid login; otherwise it goes
     * back to the login state. Clearing pendingTransferInfo makes the next showTransferProgress
     * fetch fresh data for the new owner.
     */
    fun updateTransferState(isCurrentOwner: Boolean) {
        activity.uiHandler.hideKeyboard()

        val loggedInUser = cloudConnector.getValidConnectionStatus()

        if (isLoading && isDeviceConnected && loggedInUser != null) {
            pendingTransferInfo = null
            ownerName = if (isCurrentOwner) {
                loggedInUser.id
            } else {
                activity.uiHandler.getSpecifiedOwner()
            }

            activity.applyState(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS)
        } else {
            activity.applyState(OwnershipWorkflowState.INITIAL_LOG_IN)
        }
    }

    /**
     * Reads the configuration from the device with the current cloud logging settings. The result
     * goes to ownerChangeListener.
     */
    override fun showRescanPrompt() {
        readCommand.submitWithCallback(cloudStatus, ownerChangeListener)
    }

    /**
     * The two callbacks claim the device for the logged-in user (true) or for the owner typed in
     * the UI (false).
     */
    override fun setCloudOverviewVisible(isVisible: Boolean) {
        activity.uiHandler.showDeviceClaimingSection(
            { updateTransferState(isCurrentOwner = true) },
            { updateTransferState(isCurrentOwner = false) },
            isVisible
        )
    }

    /**
     * The first call fetches transfer info. If no transfer is required, fetchTransferInfo calls
     * changeDeviceOwner itself. Otherwise it shows a warning, and a later call here changes the
     * owner using the stored info.
     */
    override fun showTransferProgress() {
        if (pendingTransferInfo == null) {
            fetchTransferInfo()
        } else {
            changeDeviceOwner()
        }
    }

    override fun isStateAllowed(state: DeviceStatus): Boolean =
        state == OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT ||
                state == OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL

    /**
     * Cancels a running fetch or change; pendingTransferInfo is left as it is.
     */
    override fun resetState() {
        changeJob?.cancel()
    }

    private fun changeDeviceOwner() {
        // The stored info is used once: a second call without a new fetch does nothing.
        pendingTransferInfo?.let { transferInfo ->
            pendingTransferInfo = null
            changeJob?.cancel()

            changeJob = GlobalScope.launch(coroutineContextProvider.primaryContext) {
                val result = withContext(coroutineContextProvider.secondaryContext) {
                    try {
                        when {
                            // An empty owner, or one equal to the device's current owner id or
                            // e-mail, is settled without any transfer call.
                            transferInfo.newOwner.isEmpty() -> TransferResult.UNSPECIFIED_USER
                            /* already owner */
                            transferInfo.isNewOwnerCurrent -> TransferResult.SUCCESS
                            else -> {
                                // A user who is not the current owner gets the device id from the
                                // cloud using the device configuration. An owner uses the id
                                // already fetched.
                                val deviceId =
                                    when {
                                        !transferInfo.isCurrentOwner -> cloudConnector.obtainDeviceId(CloudDevice(activity.deviceConfiguration))
                                        else -> null
                                    }
                                val changeOwnerSucceeded =
                                    when {
                                        // Trace: the user is in the owning group and names
                                        // themselves, so current is IN_OWNING_GROUP and future is
                                        // DIRECT_OWNER. transferDevice is skipped, and because
                                        // isFutureOwner is true and requiresTransfer is false, the
                                        // result is SUCCESS.
                                        transferInfo.isFutureDirectOwner && !transferInfo.isCurrentInOwningGroup -> {
                                            false
                                        }

                                        else -> {
                                            // change owner - either now or awaiting acceptance
                                            cloudConnector.transferDevice(
                                                deviceId ?: transferInfo.deviceId,
                                                transferInfo.newOwner,
                                                !transferInfo.requiresTransfer,
                                                transferInfo.isFutureOwner
                                            )
                                        }
                                    }

                                when {
                                    // Trace: the owner hands the device to an unrelated user, so
                                    // isFutureOwner is false. If transferDevice returns false, the
                                    // transfer needs acceptance. If it returns true,
                                    // requiresTransfer is true, so the device must be rescanned.
                                    !transferInfo.isFutureOwner && !changeOwnerSucceeded ->
                                        TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE

                                    transferInfo.requiresTransfer -> TransferResult.RE_SCAN_DEVICE
                                    else -> TransferResult.SUCCESS
                                }
                            }
                        }
                    } catch (e: CloudErrorCodeException) {
                        LOG.errorMessage("HttpError on changing device owner", e)
                        // CloudHttpException is a kind of CloudErrorCodeException and is reported
                        // as maintenance. Other error codes become UNKNOWN_USER_OR_GROUP only when
                        // the message starts with the given prefix; a null message gives ERROR.
                        if (e is CloudHttpException) {
                            TransferResult.CLOUD_UNDER_MAINTENANCE
                        } else {
                            e.message?.let { error ->
                                if (error.startsWith("No such user or group")) {
                                    TransferResult.UNKNOWN_USER_OR_GROUP
                                } else TransferResult.ERROR
                            } ?: TransferResult.ERROR
                        }
                    } catch (e: Exception) {
                        LOG.errorMessage("Error on changing device owner", e)
                        TransferResult.ERROR
                    }
                }

                // Checked after the background work returns, so a cancelled job never changes the
                // UI state.
                if (isActive) {
                    // Each TransferResult maps to exactly one activity state.
                    when (result) {
                        TransferResult.ERROR -> activity.applyState(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER)
                        TransferResult.SUCCESS -> activity.applyState(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL)
                        TransferResult.RE_SCAN_DEVICE -> activity.applyState(OwnershipWorkflowState.RE_SCAN_DEVICE)
                        TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE -> activity.applyState(
                            OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT
                        )

                        TransferResult.UNSPECIFIED_USER -> activity.applyState(OwnershipErrorState.NEW_OWNER_MUST_BE_SPECIFIED)
                        TransferResult.UNKNOWN_USER_OR_GROUP -> activity.applyState(OwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST)
                        TransferResult.CLOUD_UNDER_MAINTENANCE -> activity.applyState(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
                    }
                }
            }
        }
    }

    private fun fetchTransferInfo() {
        changeJob?.cancel()

        changeJob = GlobalScope.launch(coroutineContextProvider.primaryContext) {
            var isUnderMaintenance = false
            withContext(coroutineContextProvider.secondaryContext) {
                try {
                    val cloudDevice = CloudDevice(activity.deviceConfiguration)
                    val deviceApiAccess = cloudConnector.getDeviceApiAccess(cloudDevice)
                    val deviceInfo = deviceApiAccess.fetchDeviceInfo()
                    // A device with no owner id, or with no device info, counts as NOT_OWNER. The
                    // current owner is matched by id only.
                    val currentOwnershipState =
                        deviceInfo?.ownerId?.let {
                            determineOwnershipState(
                                cloudConnector.getValidConnectionStatus()!!,
                                it,
                                false
                            )
                        } ?: OwnershipState.NOT_OWNER

                    // The chosen owner may also match by e-mail, since a typed owner can be an
                    // address.
                    val futureOwnershipState = determineOwnershipState(
                        cloudConnector.getValidConnectionStatus()!!,
                        ownerName,
                        true
                    )

                    val isConnected = cloudConnector.isConnected()

                    // Info is stored only when the connection is valid and device info was found.
                    // In every other case, including an exception such as a missing login from the
                    // !! calls, it stays null and the workflow ends in ERROR_ON_DEVICE_TRANSFER.
                    if (isConnected && deviceInfo != null) {
                        pendingTransferInfo = TransferInfo(
                            deviceId = deviceInfo.deviceId,
                            deviceOwnerId = deviceInfo.ownerId,
                            deviceOwnerMail = deviceInfo.ownerEmail,
                            deviceClaimingProtectionActive = deviceInfo.isClaimingProtectionActive,
                            loggedInUserId = cloudConnector.getValidConnectionStatus()!!.id,
                            loggedInUserEmail = cloudConnector.getValidConnectionStatus()!!.email,
                            newOwner = ownerName,
                            currentOwnershipState = currentOwnershipState,
                            futureOwnershipState = futureOwnershipState
                        )
                    }
                } catch (e: CloudHttpException) {
                    isUnderMaintenance = true
                    LOG.errorMessage("Error on getting TransferInfo", e)
                } catch (e: Exception) {
                    LOG.errorMessage("Error on getting TransferInfo", e)
                }
            }

            if (isActive) {
                val transferInfo = pendingTransferInfo
                // Checked in this order: maintenance, then claiming protection for a user who is
                // not the owner, then a direct change when no transfer is required, and otherwise
                // a warning.
                if (isUnderMaintenance) {
                    activity.applyState(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
                } else if (transferInfo != null) {
                    if (!transferInfo.isCurrentOwner && transferInfo.deviceClaimingProtectionActive) {
                        activity.applyState(OwnershipErrorState.CLAIMING_PROTECTION_ACTIVE)
                    } else if (!transferInfo.requiresTransfer) {
                        // Runs on the primary context inside this job. Its cancel call hits this
                        // fetch job, which has no work left, and a new change job replaces it.
                        changeDeviceOwner()
                    } else {
                        // warn that the device data will not be accessible
                        activity.applyState(OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
                    }
                } else {
                    activity.applyState(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER)
                }
            }
        }
    }

    /**
     * Direct owner if the id (or, when allowed, the e-mail) matches; otherwise checks whether the
     * user holds the device owner role in one of the owner's groups.
     */
    @Throws(CloudException::class)
    internal fun determineOwnershipState(
        currentUser: CloudUser,
        ownerID: String,
        allowOwnerMatchByMail: Boolean
    ): OwnershipState {
        // Example: if ownerID is the user's e-mail, it matches only when allowOwnerMatchByMail is
        // true. Otherwise getGroups is queried, and any CloudException it throws goes up to the
        // caller's catch.
        return if (currentUser.id == ownerID ||
            (allowOwnerMatchByMail && currentUser.email == ownerID)
        ) {
            OwnershipState.DIRECT_OWNER
        } else {
            val groups = cloudConnector.getGroups(ownerID)
            when {
                // The user must be listed in a group of ownerID with the exact role string; one
                // matching group is enough.
                groups.any { group -> group.userId == currentUser.id && group.rolesInGroup.contains("CLOUD_DEVICE_OWNER") } -> OwnershipState.IN_OWNING_GROUP
                else -> OwnershipState.NOT_OWNER
            }
        }
    }

    /**
     * Fills format placeholders in the resource with ownerName.
     */
    override fun getString(id: Int): String {
        return activity.getString(id).format(ownerName)
    }

    internal enum class TransferResult {
        ERROR,
        SUCCESS,
        RE_SCAN_DEVICE,
        TRANSFER_INITIATED_NEEDS_ACCEPTANCE,
        UNSPECIFIED_USER,
        UNKNOWN_USER_OR_GROUP,
        CLOUD_UNDER_MAINTENANCE
    }

    internal enum class OwnershipState {
        NOT_OWNER,
        DIRECT_OWNER,
        IN_OWNING_GROUP
    }
    /**
     * A snapshot of the device's owner data and the ownership relations of the logged-in user. The
     * derived flags are computed once, when the object is built.
     */
    internal data class TransferInfo(
        val deviceId: String,
        val deviceOwnerId: String?,
        val deviceOwnerMail: String?,
        val deviceClaimingProtectionActive: Boolean,
        val loggedInUserId: String,
        val loggedInUserEmail: String,
        val newOwner: String,
        val currentOwnershipState: OwnershipState,
        val futureOwnershipState: OwnershipState
    ) {

        val isCurrentInOwningGroup: Boolean = currentOwnershipState == OwnershipState.IN_OWNING_GROUP

        val isCurrentOwner: Boolean = currentOwnershipState == OwnershipState.IN_OWNING_GROUP ||
                currentOwnershipState == OwnershipState.DIRECT_OWNER

        val isFutureDirectOwner: Boolean = (futureOwnershipState == OwnershipState.DIRECT_OWNER)

        val isFutureOwner: Boolean = futureOwnershipState == OwnershipState.IN_OWNING_GROUP ||
                futureOwnershipState == OwnershipState.DIRECT_OWNER

        /**
         * Matches by id or e-mail. A null owner id or e-mail never equals newOwner.
         */
        val isNewOwnerCurrent: Boolean = newOwner == deviceOwnerId ||
                newOwner == deviceOwnerMail
        /**
         * && binds tighter than ||. Trace: a direct owner names an unrelated user, so
         * isCurrentOwner is true and isFutureOwner is false, giving true. The warning is shown
         * before the change.
         */
        val requiresTransfer: Boolean =
            !(isNewOwnerCurrent || newOwner.isEmpty() || isCurrentOwner && isFutureOwner)
    }

    companion object {
        private val LOG = AppLog.TaggedLogger(DigitalOwnershipWorkflowControllerImpl::class.java)
    }
}
