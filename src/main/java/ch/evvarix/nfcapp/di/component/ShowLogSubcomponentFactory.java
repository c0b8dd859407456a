/*
 * Builds the member injector for ShowLogActivity. It sets the base action bar members through the
 * ActivityBindings, then preferences and the storage-access tools from the component.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ShowLogSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity_MembersInjector;

final class ShowLogSubcomponentFactory implements ShowLogSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    ShowLogSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public ShowLogSubcomponent create(ShowLogActivity activity) {
        return instance -> {
            // Base action bar members are injected before the activity's own fields.
            a.injectBaseActionBarActivity(instance);
            ShowLogActivity_MembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            ShowLogActivity_MembersInjector.injectSafTools(instance, c.safToolsProvider.get());
        };
    }
}
