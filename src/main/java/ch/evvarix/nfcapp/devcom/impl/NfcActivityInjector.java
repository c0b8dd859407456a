package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.application.AppVersionProvider;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * Writes into package-private NfcActivity fields, so it must stay in the same package.
 */
public final class NfcActivityInjector implements MembersInjector<NfcActivity> {

    @Override
    public void injectMembers(NfcActivity fieldInjectee) {
        injectNfcController(fieldInjectee, fieldInjectee.nfcController);
        injectPreferences(fieldInjectee, fieldInjectee.preferences);
        injectApplication(fieldInjectee, fieldInjectee.application);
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
