/*
 * Builds ConfigurationUiModelImpl instances for Dagger by holding one Provider per constructor
 * argument. create only stores the eight providers; each get call asks every provider for a value
 * and passes them positionally to newInstance, which calls the constructor. A new model is built
 * on every get, so whether collaborators are shared between models depends on the providers.
 */
package ch.evvarix.nfcapp.model.config.impl;

import android.content.Context;

import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigurationUiModelImpl_Factory implements Factory<ConfigurationUiModelImpl> {

    /**
     * Each provider feeds the constructor parameter at the same position, in the order declared
     * here.
     */
    private final Provider<Context> contextProvider;
    private final Provider<DeviceProfileLoader> deviceProfileRepositoryProvider;
    private final Provider<DisplayValueConverter> configurationProvider;
    private final Provider<LicenseLookup> eepromProvider;
    private final Provider<VisibilityEvaluator> dataBlockFactoryProvider;
    private final Provider<ParameterStatusEvaluator> propertyFilterProvider;
    private final Provider<JavaScriptExecutor> accessProvider;
    private final Provider<PropertyValueCollector> modelProvider;

    public ConfigurationUiModelImpl_Factory(Provider<Context> contextProvider, Provider<DeviceProfileLoader> deviceProfileRepositoryProvider, Provider<DisplayValueConverter> configurationProvider, Provider<LicenseLookup> eepromProvider, Provider<VisibilityEvaluator> dataBlockFactoryProvider, Provider<ParameterStatusEvaluator> propertyFilterProvider, Provider<JavaScriptExecutor> accessProvider, Provider<PropertyValueCollector> modelProvider) {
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
        // Every call creates a new model and calls get on each of the eight providers once, in
        // constructor-parameter order.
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

    /**
     * Stores the providers without calling them, so no collaborator is created until get runs.
     */
    public static ConfigurationUiModelImpl_Factory create(Provider<Context> contextProvider, Provider<DeviceProfileLoader> deviceProfileRepositoryProvider, Provider<DisplayValueConverter> configurationProvider, Provider<LicenseLookup> eepromProvider, Provider<VisibilityEvaluator> dataBlockFactoryProvider, Provider<ParameterStatusEvaluator> propertyFilterProvider, Provider<JavaScriptExecutor> accessProvider, Provider<PropertyValueCollector> modelProvider) {
        return new ConfigurationUiModelImpl_Factory(contextProvider, deviceProfileRepositoryProvider, configurationProvider, eepromProvider, dataBlockFactoryProvider, propertyFilterProvider, accessProvider, modelProvider);
    }

    /**
     * Lets callers that already hold the collaborators build a model without providers.
     */
    public static ConfigurationUiModelImpl newInstance(Context context, DeviceProfileLoader deviceProfileRepository, DisplayValueConverter configuration, LicenseLookup eeprom, VisibilityEvaluator dataBlockFactory, ParameterStatusEvaluator propertyFilter, JavaScriptExecutor access, PropertyValueCollector model) {
        return new ConfigurationUiModelImpl(context, deviceProfileRepository, configuration, eeprom, dataBlockFactory, propertyFilter, access, model);
    }
}
