/*
 * Wires up the app's cloud layer at startup, after the database setup from the superclass.
 * configure injects the fields through the application's receiver, then builds production OAuth
 * settings and a client API connector and registers them with the connector factory. It also
 * registers report and status services there, sets the login flag from the stored user, and starts
 * the status scheduler and the network listener. setupCloudEnvironment replaces the injected
 * oAuthSettings and cloudClientApiConnector, so later steps use the new objects.
 */
package ch.evvarix.nfcapp.application

import android.content.Context
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.cloud.BackgroundSyncCloudConnector
import ch.evvarix.nfcapp.cloud.CloudClientApiConnector
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.evvarix.nfcapp.cloud.CloudStatusService
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.ReportCloudClient
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler
import ch.evvarix.nfcapp.cloud.auth0.OAuthConfig
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoScheduler
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.ServiceClientCache
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi
import ch.evvarix.nfcapp.clouddb.UserRepository
import ch.ergon.android.util.AppLog.TaggedLogger
import com.squareup.otto.Bus
import javax.inject.Inject

class ApplicationConfiguratorImpl : DatabaseConfigurator() {

    @Inject
    lateinit var oAuthErrorHandler: LogoutEventHandler
    @Inject
    lateinit var eventBus: Bus
    @Inject
    lateinit var backgroundCloudMaintenanceInfoScheduler: BackgroundCloudStatusInfoScheduler
    @Inject
    lateinit var backgroundUserSyncScheduler: BackgroundUserSyncScheduler
    @Inject
    lateinit var networkStateListener: NetworkStateProvider
    @Inject
    lateinit var cloudRequestExecutor: CloudReportApi
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var cloudClientApiConnector: CloudClientApiConnector
    @Inject
    lateinit var oAuthSettings: OAuthConfig
    @Inject
    lateinit var cloudConnectorFactory: CloudConnectorFactory
    @Inject
    lateinit var userPersistenceFacade: UserRepository


    /**
     * Injection must come first because every later step reads injected fields. The context is
     * assigned before setup because setUpReportApi passes it on. The network listener is handed to
     * the connector before initialize is called on it.
     */
    override fun configure(context: Context) {
        super.configure(context)
        (context as EvvarixAssistantApplication).receiver.inject(this)
        this.context = context
        setupCloudEnvironment()
        initCloudUser()
        backgroundCloudMaintenanceInfoScheduler.scheduleIfNotLocal()
        networkStateListener.initialize(context)
    }

    /**
     * Three cases. With no stored user, a default session is created and the flag is set to true.
     * A stored user who counts as logged in gets false, and any other stored user gets true. A
     * RuntimeException is only logged, so startup goes on and the flag keeps its earlier value.
     */
    private fun initCloudUser() {
        try {
            val user = userPersistenceFacade.getCurrentUser()
            if (user == null) {
                cloudClientApiConnector.createDefaultSession()
                oAuthSettings.setLoggedIn(true)
            } else {
                if (UserRepository.isLoggedIn(user)) {
                    // The connector has already connected the stored user with its tokens.
                    oAuthSettings.setLoggedIn(false)
                } else {
                    oAuthSettings.setLoggedIn(true)
                }
            }
        } catch (runtime: RuntimeException) {
            LOG.warn("Could not setup cloud user")
        }

    }

    private fun setupCloudEnvironment() {
        // Only the main client API is bound to this environment. The report and status services
        // name their own fixed environments.
        val cloudEnvironment = CloudEnvironment.PRODUCTION

        // This object replaces the injected one. The main and report providers share it, so both
        // use the same scope and credentials.
        oAuthSettings = OAuthConfig(
            "YOUR_OAUTH_CLIENT_ID",
            "YOUR_OAUTH_CLIENT_SECRET",
            cloudEnvironment.auth0Url,
            cloudEnvironment.auth0Audience,
            OAUTH_SCOPE)

        val cloudAccessor = CloudApiProvider(
            cloudEnvironment,
            oAuthSettings,
            CLIENT_API_BASE_PATH,
            ClientApiV3Client::class.java, oAuthErrorHandler
        )

        // This connector replaces the injected one. The factory and the report client built below
        // both receive this instance.
        cloudClientApiConnector = BackgroundSyncCloudConnector(
            cloudAccessor,
            networkStateListener,
            userPersistenceFacade,
            eventBus,
            backgroundUserSyncScheduler
        )

        // The report and status services are added to this same factory afterwards, so the factory
        // holds all three when configure returns.
        cloudConnectorFactory.setConnector(cloudClientApiConnector)
        cloudConnectorFactory.setEnvironment(cloudEnvironment)

        setUpReportApi()
        setUpCloudStatusApi()
    }

    /**
     * The report client uses the REPORT environment but the same OAuth settings and logout handler
     * as the main API. It also gets the factory and the main connector.
     */
    private fun setUpReportApi() {
        val reportService = CloudApiProvider(CloudEnvironment.REPORT, oAuthSettings,
            REPORT_API_BASE_PATH,
            ReportsApi::class.java, oAuthErrorHandler)
        val cloudReportService = ReportCloudClient(reportService, cloudConnectorFactory, cloudClientApiConnector,
            context)
        cloudConnectorFactory.setReportService(cloudReportService)
    }

    /**
     * Unlike the other two services, this one gets no OAuth settings and no logout handler.
     */
    private fun setUpCloudStatusApi() {
        val cloudStatusAccessor = ServiceClientCache(
            CloudEnvironment.STATUS_API,
            CLOUD_STATUS_API_BASE_PATH, CloudStatusApi::class.java)
        val cloudStatusProvider = CloudStatusService(cloudStatusAccessor)
        cloudConnectorFactory.setStatusProvider(cloudStatusProvider)
    }


    companion object {
        private val LOG = TaggedLogger(ApplicationConfiguratorImpl::class.java)
        private const val CLIENT_API_BASE_PATH = "/api/v3"
        private const val CLOUD_STATUS_API_BASE_PATH = ""
        private const val REPORT_API_BASE_PATH = ""
        /**
         * The scopes are separated by spaces and passed to OAuthConfig as one string.
         */
        private const val OAUTH_SCOPE = "offline_access email openid profile public.read public.write mobilebroker"
    }
}
