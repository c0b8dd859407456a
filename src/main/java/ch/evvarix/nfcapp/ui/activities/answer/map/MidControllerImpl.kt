/*
 * Decides whether the logged-in user holds the METERING_COMMISSIONER role before an activity moves
 * on, and gives the activity layer the host's model, analytics handler and workflow name. When the
 * network is up, checkRole returns at once and a coroutine later applies either the given success
 * state or an error state to the host. Offline, it answers synchronously from the cached
 * connection status, and it uses that status only for a login newer than 84 hours.
 */
package ch.evvarix.nfcapp.ui.activities.answer.map

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.impl.CloudHttpException
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.config.ActivityState
import ch.evvarix.nfcapp.ui.activities.cloudlogin.CloudLoginController
import ch.evvarix.nfcapp.ui.activities.mid.ActivityController
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost
import ch.evvarix.nfcapp.ui.activities.mid.MidRoleAnswer
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState
import ch.evvarix.nfcapp.ui.activities.mid.MidModel
import com.squareup.otto.Bus
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses must supply getActivity; the other ActivityController members here read through the
 * host or the constructor arguments.
 */
abstract class MidControllerImpl(
    private val workflowName: String,
    activity: ActivityHost,
    networkStateListener: NetworkStateProvider,
    cloudConnector: CloudConnectorFactory,
    val cloudRequestExecutor: CloudReportApi,
    val coroutineContextProvider: CoroutineContextProvider,
    private val bus: Bus,
    private val logEventHandler: AssistantEventLogEventHandler
) : CloudLoginController(activity, networkStateListener, cloudConnector), ActivityController {

    abstract override fun getActivity(): ActivityHost

    override fun getMidModel(): MidModel = activity.midModel

    override fun getAnalytics(): AssistantEventLogEventHandler = logEventHandler

    override fun getScreenName(): String = workflowName

    companion object {}

    override fun checkRole(stateAfterSuccessfullyCheck: ActivityState<*>): MidRoleAnswer {

        // Both flags are written inside the secondaryContext block and read after it in the same
        // coroutine, so the later checks see the outcome of clearReportCache.
        var rolesCorrect: Boolean = true
        var checkCloudCallSuccessfull: Boolean = true

        // The YES_OR_PROBABLY_YES returned on this branch only means the check has started; the
        // actual verdict reaches the host later through applyState.
        return if (networkStateListener.isNetworkAvailable()) {

            GlobalScope.launch(coroutineContextProvider.primaryContext) {

                withContext(coroutineContextProvider.secondaryContext) {

                    try {
                        // The call serves as a cloud probe: an HTTP failure counts as the cloud
                        // not being reached, and any other CloudException marks the roles as not
                        // correct.
                        cloudRequestExecutor.clearReportCache()
                    }
                    catch (e: CloudHttpException) {
                        checkCloudCallSuccessfull = false
                    }
                    catch (e: CloudException) {
                        rolesCorrect = false
                    }
                }

                when{
                    // the cloud could not be reached, so fall back to the cached login
                    !checkCloudCallSuccessfull -> {
                        // YES applies the success state, NO the missing-role error, and UNKNOWN
                        // (no status or a stale login) the cloud-unavailable error.
                        when (queryCommissioningRole())
                        {
                            MidRoleAnswer.YES -> activity.applyState(stateAfterSuccessfullyCheck)
                            MidRoleAnswer.NO -> activity.applyState(ErrorState.ERROR_HAS_NO_ROLE)
                            MidRoleAnswer.UNKNOWN -> activity.applyState(ErrorState.ERROR_CLOUD_NOT_AVAILABLE)
                            else -> {}
                        }
                    }
                    else -> {
                        // The missing-role error is applied first and is replaced by the success
                        // state only when the freshly fetched status lists the role and the probe
                        // raised no CloudException.
                        activity.applyState(ErrorState.ERROR_HAS_NO_ROLE)
                        val connectionStatus = cloudConnector.fetchConnectionStatus()

                        when(connectionStatus != null && connectionStatus.roleList.contains("METERING_COMMISSIONER") && rolesCorrect) {
                            true -> activity.applyState(stateAfterSuccessfullyCheck)
                            else -> activity.applyState(ErrorState.ERROR_HAS_NO_ROLE)
                        }
                    }
                }
            }

            MidRoleAnswer.YES_OR_PROBABLY_YES;
        } else {
            // Without network the cached answer is returned directly, so the caller may get NO or
            // UNKNOWN here.
            queryCommissioningRole();
        }
    }

    private fun queryCommissioningRole(): MidRoleAnswer {
        // The window is 1000*60*60*84 = 302,400,000 ms, which fits in Int. A login made 83 hours
        // ago passes and is judged by its role list, while one made 85 hours ago gives UNKNOWN.
        val connectionStatus = cloudConnector.fetchConnectionStatus()

        // a login older than 84 hours gives no reliable role information
        return  if (connectionStatus != null &&
            connectionStatus.lastLogin.time > Calendar.getInstance().timeInMillis - 1000 * 60 * 60 * 84
        ) {
            if (connectionStatus.roleList.contains("METERING_COMMISSIONER")) {
                MidRoleAnswer.YES
            } else {
                MidRoleAnswer.NO
            }
        } else {
            MidRoleAnswer.UNKNOWN
        }
    }

    override fun showState(state: DeviceStatus) {
        activity.showStatus(state)
    }

}
