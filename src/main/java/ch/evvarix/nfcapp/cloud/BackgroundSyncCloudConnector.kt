/*
 * Adds background user sync to the client API connector by hooking into login and logout.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.clouddb.UserRepository
import com.squareup.otto.Bus

/**
 * The connector of the app: while a user is logged in, the user is synced in the background.
 */
class BackgroundSyncCloudConnector(
        clientApiFactory: CloudApiProvider<ClientApiV3Client>,
        networkStateProvider: NetworkStateProvider,
        userRepository: UserRepository,
        eventBus: Bus,
        private val backgroundUserSyncScheduler: BackgroundUserSyncScheduler
) : CloudClientApiConnector(clientApiFactory, networkStateProvider, userRepository, eventBus) {

    override fun login(email: String, password: String) {
        super.login(email, password)
        // Runs after super.login, so a login that throws CloudException schedules nothing.
        backgroundUserSyncScheduler.scheduleIfNotLocal()
    }

    override fun clearSession() {
        // Pending sync is cancelled before super.clearSession clears the stored users and starts
        // the default session.
        backgroundUserSyncScheduler.cancelPending()
        super.clearSession()
    }
}
