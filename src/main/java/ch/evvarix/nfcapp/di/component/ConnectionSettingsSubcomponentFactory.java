/*
 * Builds the injector for a connection settings activity: the returned injector copies five
 * dependencies from the main component c into the activity and keeps no per-activity state. The
 * ActivityBindings passed in is used only to reach c.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ConnectionSettingsSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivityMembersInjector;

final class ConnectionSettingsSubcomponentFactory implements ConnectionSettingsSubcomponent.Builder {
    private final DaggerMainComponent c;

    ConnectionSettingsSubcomponentFactory(ActivityBindings a) {
        this.c = a.c;
    }

    @Override
    public ConnectionSettingsSubcomponent create(ConnectionSettingsActivity activity) {
        // Each injection calls get on the component's providers. The preferences, the converter
        // connection and the connection listener come from providers wrapped in single there, so
        // every activity receives the same instances of them.
        return instance -> {
            ConnectionSettingsActivityMembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            ConnectionSettingsActivityMembersInjector.injectConnectionManager(instance, c.bluetoothConverterConnectionProvider.get());
            ConnectionSettingsActivityMembersInjector.injectConnectionHelper(instance, c.bleRequirementsCheckerProvider.get());
            ConnectionSettingsActivityMembersInjector.injectConnectionListener(instance, c.converterConnectionManagerProvider.get());
            ConnectionSettingsActivityMembersInjector.injectHandler(instance, c.handlerProvider.get());
        };
    }
}
