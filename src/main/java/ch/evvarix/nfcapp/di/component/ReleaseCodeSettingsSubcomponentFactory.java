/*
 * Builds the member injector for ReleaseCodeSettingsActivity. It needs no module, and each call
 * sets the input method manager, clipboard manager, an inflated view model and preferences from
 * component providers.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.ReleaseCodeSettingsSubcomponent;
import ch.evvarix.nfcapp.ui.activities.InflatedViewFactory;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsInjector;

final class ReleaseCodeSettingsSubcomponentFactory implements ReleaseCodeSettingsSubcomponent.Builder {
    private final DaggerMainComponent c;

    ReleaseCodeSettingsSubcomponentFactory(ActivityBindings a) {
        // Only the component is kept from the bindings, because every value below comes from it.
        this.c = a.c;
    }

    @Override
    public ReleaseCodeSettingsSubcomponent create(ReleaseCodeSettingsActivity activity) {
        return instance -> {
            ReleaseCodeSettingsInjector.injectInputMethodManager(instance, c.inputMethodManagerProvider.get());
            ReleaseCodeSettingsInjector.injectClipboardManager(instance, c.clipboardManagerProvider.get());
            // A new InflatedViewFactory is wrapped around the layout inflater provider on each
            // injection, and one value is taken from it for the view model.
            ReleaseCodeSettingsInjector.injectViewModel(instance, new InflatedViewFactory(c.layoutInflaterProvider).get());
            ReleaseCodeSettingsInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
        };
    }
}
