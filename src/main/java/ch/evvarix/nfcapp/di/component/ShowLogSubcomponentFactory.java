package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ShowLogSubcomponent;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity_MembersInjector;

final class ShowLogSubcomponentFactory implements ShowLogSubcomponent.Builder {
    private final DaggerMainComponent c;

    ShowLogSubcomponentFactory(DaggerMainComponent c) {
        this.c = c;
    }

    @Override
    public ShowLogSubcomponent create(ShowLogActivity activity) {
        return instance -> {
            c.injectBaseActionBarActivity(instance);
            ShowLogActivity_MembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            ShowLogActivity_MembersInjector.injectSafTools(instance, c.safToolsProvider.get());
        };
    }
}
