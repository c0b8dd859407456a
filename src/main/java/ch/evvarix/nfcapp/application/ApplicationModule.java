/*
 * Supplies the ConfigReceiver by returning the application component's AppComponent, which must
 * therefore also be a ConfigReceiver.
 */
package ch.evvarix.nfcapp.application;

import ch.evvarix.nfcapp.di.ConfigReceiver;

public final class ApplicationModule {
    public static ConfigReceiver provideAppComponent(ApplicationComponent applicationComponent) {
        return applicationComponent.getComponent();
    }
}
