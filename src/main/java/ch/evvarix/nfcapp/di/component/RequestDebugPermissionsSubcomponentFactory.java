/*
 * Builds the member injector for RequestDebugPermissionsActivity, which only sets the application
 * preferences taken from the component at injection time.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.RequestDebugPermissionsSubcomponent;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsInjector;

final class RequestDebugPermissionsSubcomponentFactory implements RequestDebugPermissionsSubcomponent.Builder {
    private final DaggerMainComponent c;

    RequestDebugPermissionsSubcomponentFactory(ActivityBindings a) {
        // Only the component is retained, because preferences are the single dependency.
        this.c = a.c;
    }

    @Override
    public RequestDebugPermissionsSubcomponent create(RequestDebugPermissionsActivity activity) {
        return instance -> RequestDebugPermissionsInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
    }
}
