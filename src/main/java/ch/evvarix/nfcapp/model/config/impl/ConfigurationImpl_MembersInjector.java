/*
 * Writes each injected collaborator straight into the matching ConfigurationImpl field with no
 * null check, so a null argument leaves that field null until it is injected again.
 */
package ch.evvarix.nfcapp.model.config.impl;

import android.content.Context;

import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;


/**
 * Static setters assign the four package-private fields of ConfigurationImpl directly, so
 * those fields must keep package visibility.
 */
public final class ConfigurationImpl_MembersInjector {

    public static void injectDataBlockFactory(ConfigurationImpl instance, DataBlockFactory dataBlockFactory) {
        instance.dataBlockFactory = dataBlockFactory;
    }

    public static void injectContext(ConfigurationImpl instance, Context context) {
        instance.context = context;
    }

    public static void injectDeviceProfileRepository(ConfigurationImpl instance, DeviceProfileLoader deviceProfileRepository) {
        instance.deviceProfileRepository = deviceProfileRepository;
    }

    /**
     * eepromOnlyFilter reads this field on every apply, so it must be set before matchesFilter
     * runs with the tunnel open.
     */
    public static void injectPropertyAccessFilter(ConfigurationImpl instance, DeviceProfileValidator propertyAccessFilter) {
        instance.propertyAccessFilter = propertyAccessFilter;
    }
}
