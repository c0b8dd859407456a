package ch.evvarix.nfcapp.model.config.impl;

import android.content.Context;

import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.c.c_2;

import e.b.a;

/**
 * Builds a ConfigurationUiModelImpl through its eight-argument constructor. The field names do not
 * match the provided types. The type and the position of each provider decide which constructor
 * argument it feeds.
 */
public final class ConfigurationUiModelImpl_Factory implements c_2<ConfigurationUiModelImpl> {

    private final a<Context> contextProvider;
    private final a<DeviceProfileLoader> deviceProfileRepositoryProvider;
    private final a<DisplayValueConverter> configurationProvider;
    private final a<LicenseLookup> eepromProvider;
    private final a<VisibilityEvaluator> dataBlockFactoryProvider;
    private final a<ParameterStatusEvaluator> propertyFilterProvider;
    private final a<JavaScriptExecutor> accessProvider;
    private final a<PropertyValueCollector> modelProvider;

    /**
     * Parameter order here, in create and in newInstance must stay aligned; reordering one of them
     * alone miswires the arguments.
     */
    public ConfigurationUiModelImpl_Factory(a<Context> contextProvider, a<DeviceProfileLoader> deviceProfileRepositoryProvider, a<DisplayValueConverter> configurationProvider, a<LicenseLookup> eepromProvider, a<VisibilityEvaluator> dataBlockFactoryProvider, a<ParameterStatusEvaluator> propertyFilterProvider, a<JavaScriptExecutor> accessProvider, a<PropertyValueCollector> modelProvider) {
        this.contextProvider = contextProvider;
        this.deviceProfileRepositoryProvider = deviceProfileRepositoryProvider;
        this.configurationProvider = configurationProvider;
        this.eepromProvider = eepromProvider;
        this.dataBlockFactoryProvider = dataBlockFactoryProvider;
        this.propertyFilterProvider = propertyFilterProvider;
        this.accessProvider = accessProvider;
        this.modelProvider = modelProvider;
    }

    @Override
    public ConfigurationUiModelImpl get() {
        return newInstance(
                contextProvider.get(),
                deviceProfileRepositoryProvider.get(),
                configurationProvider.get(),
                eepromProvider.get(),
                dataBlockFactoryProvider.get(),
                propertyFilterProvider.get(),
                accessProvider.get(),
                modelProvider.get());
    }

    public static ConfigurationUiModelImpl_Factory create(a<Context> contextProvider, a<DeviceProfileLoader> deviceProfileRepositoryProvider, a<DisplayValueConverter> configurationProvider, a<LicenseLookup> eepromProvider, a<VisibilityEvaluator> dataBlockFactoryProvider, a<ParameterStatusEvaluator> propertyFilterProvider, a<JavaScriptExecutor> accessProvider, a<PropertyValueCollector> modelProvider) {
        return new ConfigurationUiModelImpl_Factory(contextProvider, deviceProfileRepositoryProvider, configurationProvider, eepromProvider, dataBlockFactoryProvider, propertyFilterProvider, accessProvider, modelProvider);
    }

    public static ConfigurationUiModelImpl newInstance(Context context, DeviceProfileLoader deviceProfileRepository, DisplayValueConverter configuration, LicenseLookup eeprom, VisibilityEvaluator dataBlockFactory, ParameterStatusEvaluator propertyFilter, JavaScriptExecutor access, PropertyValueCollector model) {
        return new ConfigurationUiModelImpl(context, deviceProfileRepository, configuration, eeprom, dataBlockFactory, propertyFilter, access, model);
    }
}
