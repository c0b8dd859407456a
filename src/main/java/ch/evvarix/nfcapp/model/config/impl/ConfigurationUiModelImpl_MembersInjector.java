package ch.evvarix.nfcapp.model.config.impl;

import android.content.Context;

import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;


/**
 * Static setters assign the four package-private fields of ConfigurationUiModelImpl2 directly, so
 * those fields must keep package visibility.
 */
public final class ConfigurationUiModelImpl_MembersInjector {

    public static void injectDataBlockFactory(ConfigurationUiModelImpl2 instance, DataBlockFactory dataBlockFactory) {
        instance.dataBlockFactory = dataBlockFactory;
    }

    public static void injectContext(ConfigurationUiModelImpl2 instance, Context context) {
        instance.context = context;
    }

    public static void injectDeviceProfileRepository(ConfigurationUiModelImpl2 instance, DeviceProfileLoader deviceProfileRepository) {
        instance.deviceProfileRepository = deviceProfileRepository;
    }

    public static void injectPropertyAccessFilter(ConfigurationUiModelImpl2 instance, DeviceProfileValidator propertyAccessFilter) {
        instance.propertyAccessFilter = propertyAccessFilter;
    }
}
