/*
 * Builds the member injector for SplashScreenActivity, which sets preferences and the profile
 * factory from component providers on each call.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.SplashScreenSubcomponent;
import ch.evvarix.nfcapp.ui.activities.SplashScreenActivity;
import ch.evvarix.nfcapp.ui.activities.SplashScreenActivityMembersInjector;

final class SplashScreenSubcomponentFactory implements SplashScreenSubcomponent.Builder {
    private final DaggerMainComponent c;

    SplashScreenSubcomponentFactory(ActivityBindings a) {
        // Only the component is kept, because both values come from it.
        this.c = a.c;
    }

    @Override
    public SplashScreenSubcomponent create(SplashScreenActivity activity) {
        return instance -> {
            SplashScreenActivityMembersInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
            SplashScreenActivityMembersInjector.injectProfileFactory(instance, c.deviceProfileLoaderProvider.get());
        };
    }
}
