/*
 * Dagger members injector that fills the package-level fields of an NfcActivity with the
 * controller, the preferences and the version provider. Each value comes from its own Provider.
 * Each static inject method assigns one field directly, which is possible because it lives in the
 * same package as NfcActivity.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.application.AppVersionProvider;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NfcActivityInjector implements MembersInjector<NfcActivity> {

    private final Provider<DeviceComImpl> nfcControllerProvider;
    private final Provider<ApplicationPreferences> preferencesProvider;
    private final Provider<AppVersionProvider> applicationProvider;

    public NfcActivityInjector(Provider<DeviceComImpl> nfcControllerProvider, Provider<ApplicationPreferences> preferencesProvider,
            Provider<AppVersionProvider> applicationProvider) {
        this.nfcControllerProvider = nfcControllerProvider;
        this.preferencesProvider = preferencesProvider;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public void injectMembers(NfcActivity fieldInjectee) {
        injectNfcController(fieldInjectee, nfcControllerProvider.get());
        injectPreferences(fieldInjectee, preferencesProvider.get());
        injectApplication(fieldInjectee, applicationProvider.get());
    }

    public static void injectNfcController(NfcActivity nfcActivity, DeviceComImpl nfcController) {
        nfcActivity.nfcController = nfcController;
    }

    public static void injectPreferences(NfcActivity nfcActivity, ApplicationPreferences preferences) {
        nfcActivity.preferences = preferences;
    }

    public static void injectApplication(NfcActivity nfcActivity, AppVersionProvider application) {
        nfcActivity.application = application;
    }
}
