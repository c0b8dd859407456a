/*
 * Builds the app's cloud client objects by hand for tests that run with a plain Application: a
 * local server, a DBFlow database, an event bus, two API providers, a connector, a connector
 * factory and a report client. The constructor keeps an order: the server starts and its URL is
 * published before the API providers are built, and the factory holds the connector before the
 * report client is built from both. Tests drive everything through these fields and must call
 * close() afterwards.
 */
package ch.evvarix.nfcapp.cloud;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.EmptyAssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler;
import ch.evvarix.nfcapp.cloud.auth0.OAuthConfig;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.KeyStoreLoader;
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi;
import ch.evvarix.nfcapp.clouddb.UserRepository;
import ch.evvarix.standin.cloud.CloudStandInServer;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The cloud part of the app wired as ApplicationConfiguratorImpl wires it, against a cloud
 * stand-in server started on a free local port.
 */
final class CloudTestWiring {

    final CloudStandInServer server;
    final Context context = ApplicationProvider.getApplicationContext();
    final Bus bus = new Bus(ThreadEnforcer.ANY);
    final UserRepository users = new UserRepository();
    final CloudClientApiConnector connector;
    final CloudConnectorFactory connectorFactory;
    final ReportCloudClient reportClient;
    /**
     * The connector's network provider reads this flag on every call, so a test can switch the app
     * offline by setting it to false.
     */
    boolean networkAvailable = true;

    CloudTestWiring() throws Exception {
        // Port 0 lets the system pick a free port, so getBaseUrl is only meaningful after start().
        server = new CloudStandInServer(0);
        server.start();
        System.setProperty(CloudEnvironment.BASE_URL_SETTING, server.getBaseUrl());
        // Databases are opened during init; close() destroys the manager, so each wiring starts
        // with a new one.
        FlowManager.init(new FlowConfig.Builder(context).openDatabasesOnInit(true).build());

        OAuthConfig oAuthSettings = new OAuthConfig("YOUR_OAUTH_CLIENT_ID", "YOUR_OAUTH_CLIENT_SECRET",
                CloudEnvironment.PRODUCTION.getAuth0Url(), CloudEnvironment.PRODUCTION.getAuth0Audience(),
                "offline_access email openid profile public.read public.write mobilebroker");
        LogoutEventHandler logoutHandler = new LogoutEventHandler(bus, new EmptyAssistantEventLogEventHandler());
        CloudApiProvider<ClientApiV3Client> clientApi = new CloudApiProvider<>(CloudEnvironment.PRODUCTION, oAuthSettings,
                "/api/v3", ClientApiV3Client.class, logoutHandler);
        // The provider's answer is only this object's networkAvailable field, and initialize does
        // nothing.
        NetworkStateProvider network = new NetworkStateProvider() {
            @Override
            public boolean isNetworkAvailable() {
                return networkAvailable;
            }

            @Override
            public void initialize(Context context) {
            }
        };
        connector = new CloudClientApiConnector(clientApi, network, users, bus) {
        };
        connectorFactory = new CloudConnectorFactory(new KeyStoreLoader(context));
        // The factory gets the connector before the report client is built, and the report client
        // is given both.
        connectorFactory.setConnector(connector);
        CloudApiProvider<ReportsApi> reportApi = new CloudApiProvider<>(CloudEnvironment.REPORT, oAuthSettings,
                "", ReportsApi.class, logoutHandler);
        reportClient = new ReportCloudClient(reportApi, connectorFactory, connector, context);
        // The report client needs the factory to exist, so the factory can only be handed the
        // client after it is built.
        connectorFactory.setReportService(reportClient);
        // The default session is created last, once the factory and report client are in place.
        connector.createDefaultSession();
    }

    /**
     * The server is stopped first, then the database manager is torn down.
     */
    void close() {
        server.stop();
        FlowManager.destroy();
    }
}
