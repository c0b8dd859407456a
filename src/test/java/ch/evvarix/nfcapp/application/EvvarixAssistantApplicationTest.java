/*
 * Starts the real application from the manifest through ManifestAppTestRunner and checks its
 * dependency injection. It checks that every injected field of the application and its
 * configurator is set. It also checks that objects meant to be application-wide are shared as
 * single instances.
 */
package ch.evvarix.nfcapp.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.di.component.MainComponent;

@RunWith(ManifestAppTestRunner.class)
public class EvvarixAssistantApplicationTest {

    @Test
    public void manifestApplicationStartsWithEveryFieldInjected() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof EvvarixAssistantApplication);
        EvvarixAssistantApplication app = (EvvarixAssistantApplication) application;

        assertNotNull(app.getReceiver());
        assertNotNull(app.injector);
        assertNotNull(app.configurator);
        assertNotNull(app.preferences);
        assertNotNull(app.analytics);
        assertNotNull(app.devComService);
        assertNotNull(app.permissionManager);
        assertNotNull(app.initializer);
        assertNotNull(app.devComRegistrar);

        // The cast exposes the implementation's fields; a different injected configurator type
        // would fail here with ClassCastException.
        ApplicationConfiguratorImpl configurator = (ApplicationConfiguratorImpl) app.configurator;
        assertNotNull(configurator.oAuthErrorHandler);
        assertNotNull(configurator.eventBus);
        assertNotNull(configurator.backgroundCloudMaintenanceInfoScheduler);
        assertNotNull(configurator.backgroundUserSyncScheduler);
        assertNotNull(configurator.networkStateListener);
        assertNotNull(configurator.userPersistenceFacade);
        assertNotNull(configurator.cloudClientApiConnector);
        // The configurator's connector must be the same instance that the connector factory hands
        // out, not a second one.
        assertSame(configurator.cloudClientApiConnector, configurator.cloudConnectorFactory.getConnector());
    }

    @Test
    public void applicationWideObjectsAreSingle() {
        EvvarixAssistantApplication app = (EvvarixAssistantApplication) RuntimeEnvironment.getApplication();
        MainComponent component = app.getReceiver();
        ApplicationConfiguratorImpl configurator = (ApplicationConfiguratorImpl) app.configurator;

        // The permission manager must read the same preferences object that was injected into the
        // application.
        assertSame(app.preferences, app.permissionManager.getPrefs());
        // Two calls to the component getter returning one instance show the executor is scoped to
        // the component.
        assertSame(component.getCloudRequestExecutor(), component.getCloudRequestExecutor());
        assertSame(configurator.cloudRequestExecutor, component.getCloudRequestExecutor());
    }
}
