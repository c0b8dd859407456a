/*
 * Assembles the application's object graph as Provider fields and hands out objects from them
 * through the MainComponent methods. The private constructor, reached only through Builder.build,
 * fills the fields in four steps: core Android and profile services, cloud services, device
 * communication, and finally the map of per-class injector factories. Providers wrapped in single
 * yield one cached object for the life of the component, while the rest go back to their factory
 * on each get. The inject methods and the subcomponent factories in this package read the
 * package-private fields and call get on them.
 */
package ch.evvarix.nfcapp.di.component;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import androidx.work.WorkManager;

import ch.evvarix.nfcapp.analytics.AnalyticsPublisher_Factory;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl_Factory;
import ch.evvarix.nfcapp.application.AppVersionProvider;
import ch.evvarix.nfcapp.application.AppVersionProviderFactory;
import ch.evvarix.nfcapp.application.ApplicationConfigurator;
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.ApplicationConfiguratorInjector;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.BaseApplicationInjector;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.application.CoroutineContextProviderFactory;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.c.maintenance.HeatingParameterAdjusterFactory;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunner;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunnerFactory;
import ch.evvarix.nfcapp.c.p.module.BleNfcDeviceFactory;
import ch.evvarix.nfcapp.c.p.module.DeviceModule;
import ch.evvarix.nfcapp.c.p.module.DeviceTransportFactory;
import ch.evvarix.nfcapp.c.p.module.IntentTunnelResolverFactory;
import ch.evvarix.nfcapp.c.p.module.MpCommandExecutorFactory;
import ch.evvarix.nfcapp.c.p.module.NfcConnectionFactory;
import ch.evvarix.nfcapp.c.p.module.PanasonicDeviceFactory;
import ch.evvarix.nfcapp.c.p.module.PropertyEncoderFactory;
import ch.evvarix.nfcapp.c.p.module.SessionProviderFactory;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestCreator;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler;
import ch.evvarix.nfcapp.cloud.auth0.LogoutEventHandler_Factory;
import ch.evvarix.nfcapp.cloud.impl.ApiClientFactory;
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoSchedulerFactory;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncSchedulerFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudGuard_Factory;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLoggerFactory;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilder;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilderFactory;
import ch.evvarix.nfcapp.cloud.impl.KeyStoreLoader;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.DatabaseCipherSetup;
import ch.evvarix.nfcapp.clouddb.EventLogEntryInjector;
import ch.evvarix.nfcapp.clouddb.UserRepository;
import ch.evvarix.nfcapp.devcom.impl.ConfigSessionFactory;
import ch.evvarix.nfcapp.devcom.impl.DevComFactory;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;
import ch.evvarix.nfcapp.devcom.impl.LoginProviderFactory;
import ch.evvarix.nfcapp.devcom.impl.MpBusConnector;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpCommandGenerator;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelDevice;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelHelperFactory;
import ch.evvarix.nfcapp.devcom.impl.SessionProvider;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcCachedDeviceFactory;
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsChecker;
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsCheckerFactory;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterFirmwareUpdaterFactory;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterManagerFactory;
import ch.evvarix.nfcapp.devcom.impl.desfire.DesfireDeviceFactory;
import ch.evvarix.nfcapp.devcom.impl.nfc.ActivityHandlerBinder;
import ch.evvarix.nfcapp.di.factory.ActivityHandlerBinderFactory;
import ch.evvarix.nfcapp.di.factory.ApplicationPreferencesFactory;
import ch.evvarix.nfcapp.di.factory.AssistantEventLogEventHandlerFactory;
import ch.evvarix.nfcapp.di.factory.BackgroundUploadSchedulerFactory;
import ch.evvarix.nfcapp.di.factory.BleControllerFactory;
import ch.evvarix.nfcapp.di.factory.BluetoothAdapterFactory;
import ch.evvarix.nfcapp.di.factory.BrokeredSlaveDescriptionProviderFactory;
import ch.evvarix.nfcapp.di.factory.BusFactory;
import ch.evvarix.nfcapp.di.factory.ClipboardManagerFactory;
import ch.evvarix.nfcapp.di.factory.CloudReportApiFactory;
import ch.evvarix.nfcapp.di.factory.CloudReportServiceFactory;
import ch.evvarix.nfcapp.di.factory.CloudRequestFactoryFactory;
import ch.evvarix.nfcapp.di.factory.CloudRequestQueuePolicyFactory;
import ch.evvarix.nfcapp.di.factory.CloudRequestRepositoryFactory;
import ch.evvarix.nfcapp.di.factory.CloudUploaderFactory;
import ch.evvarix.nfcapp.di.factory.ConfigurationModelFactory;
import ch.evvarix.nfcapp.di.factory.ConnectionHandlerProviderFactory;
import ch.evvarix.nfcapp.di.factory.ConnectivityManagerFactory;
import ch.evvarix.nfcapp.di.factory.ContextFactory;
import ch.evvarix.nfcapp.di.factory.DataBlockFactoryFactory;
import ch.evvarix.nfcapp.di.factory.DeviceCapabilitiesFactory;
import ch.evvarix.nfcapp.di.factory.DeviceProfileLoaderFactory;
import ch.evvarix.nfcapp.di.factory.DeviceProfileValidatorFactory;
import ch.evvarix.nfcapp.di.factory.DirectoryPermissionManagerFactory;
import ch.evvarix.nfcapp.di.factory.DisplayParameterTranslatorFactory;
import ch.evvarix.nfcapp.di.factory.ExecutorFactory;
import ch.evvarix.nfcapp.di.factory.ExecutorModule;
import ch.evvarix.nfcapp.di.factory.ExecutorServiceFactory;
import ch.evvarix.nfcapp.di.factory.FeatureModule;
import ch.evvarix.nfcapp.di.factory.GlobalHealthProviderFactory;
import ch.evvarix.nfcapp.di.factory.HandlerFactory;
import ch.evvarix.nfcapp.di.factory.InputMethodManagerFactory;
import ch.evvarix.nfcapp.di.factory.JavaScriptExecutorFactory;
import ch.evvarix.nfcapp.di.factory.LayoutInflaterFactory;
import ch.evvarix.nfcapp.di.factory.ListeningExecutorFactory;
import ch.evvarix.nfcapp.di.factory.ListeningScheduledExecutorFactory;
import ch.evvarix.nfcapp.di.factory.LocationManagerFactory;
import ch.evvarix.nfcapp.di.factory.NetworkStateProviderFactory;
import ch.evvarix.nfcapp.di.factory.ProfileDescriptorProviderFactory;
import ch.evvarix.nfcapp.di.factory.ProfileFactory;
import ch.evvarix.nfcapp.di.factory.ProfileIndexFactory;
import ch.evvarix.nfcapp.di.factory.ProfileSettingsFactory;
import ch.evvarix.nfcapp.di.factory.ProfileUpdateTrackerFactory;
import ch.evvarix.nfcapp.di.factory.ReportServiceFactory;
import ch.evvarix.nfcapp.di.factory.RepositoryFactory;
import ch.evvarix.nfcapp.di.factory.RequestHandlerFactory;
import ch.evvarix.nfcapp.di.factory.RequestPolicyFactory;
import ch.evvarix.nfcapp.di.factory.ResourcesFactory;
import ch.evvarix.nfcapp.di.factory.ScheduledExecutorFactory;
import ch.evvarix.nfcapp.di.factory.UiDispatcherFactory;
import ch.evvarix.nfcapp.di.factory.UiExecutorFactory;
import ch.evvarix.nfcapp.di.factory.UnitConverterFactory;
import ch.evvarix.nfcapp.di.factory.UserRepositoryFactory;
import ch.evvarix.nfcapp.di.factory.ValidatorFactoryProvider;
import ch.evvarix.nfcapp.di.factory.VibratorFactory;
import ch.evvarix.nfcapp.di.factory.WorkManagerFactory;
import ch.evvarix.nfcapp.di.factory.YamlMapperFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideApplicationConfiguratorFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideCloudRequestExecutorDelegateFactory;
import ch.evvarix.nfcapp.e.DefaultLicenseLookupFactory;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationFactoryFactory;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverterFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl_Factory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl_MembersInjector;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter;
import ch.evvarix.nfcapp.model.config.impl.ParameterStatusEvaluatorFactory;
import ch.evvarix.nfcapp.model.config.impl.VisibilityEvaluatorFactory;
import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileFactoryProvider;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.ProfileLoader;
import ch.evvarix.nfcapp.profile.ProfileLoaderFactory;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.evvarix.nfcapp.profile.ProfileUpdateTracker;
import ch.evvarix.nfcapp.profile.UiProfileReader;
import ch.evvarix.nfcapp.profile.UiProfileReaderFactory;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitFormatterFactory;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollectorFactory;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorProvider;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl_Factory;

import ch.ergon.android.util.LogSettingsController;
import ch.ergon.android.util.LogSettingsControllerFactory;
import ch.ergon.android.util.ResourceStringResolver;
import ch.ergon.android.util.ResourceStringResolverFactory;
import ch.ergon.android.util.saf.DirectoryContentProviderInjector;
import ch.ergon.android.util.saf.EvvarixDirectoryContentProvider;
import ch.ergon.android.util.saf.SafTools;
import ch.ergon.android.util.saf.SafToolsFactory;
import ch.ergon.android.util.saf.injection.component.DirectoryContentProviderComponent;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.squareup.otto.Bus;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Hand-written stand-in for the generated component: builds the application graph from the
 * factories and modules, keeps the application-wide objects single, and injects the application,
 * the configurator, the activities and the directory content provider through the existing
 * injectors.
 */
public final class DaggerMainComponent implements MainComponent {
    /**
     * Each module is made once with the component and passed to every factory that needs it. Two
     * AppModule classes from different packages are used, hence the fully qualified names; the
     * wiring one supplies the configurator and the cloud request delegate.
     */
    final ch.evvarix.nfcapp.di.factory.AppModule appModule = new ch.evvarix.nfcapp.di.factory.AppModule();
    final ch.evvarix.nfcapp.di.wiring.AppModule wiringModule = new ch.evvarix.nfcapp.di.wiring.AppModule();
    final ExecutorModule executorModule = new ExecutorModule();
    final FeatureModule featureModule = new FeatureModule();
    final DeviceModule deviceModule = new DeviceModule();

    /**
     * Package-private and non-final: the initialize steps assign these after construction starts.
     * The subcomponent factories in this package read them through the component reference, for
     * example c.uiConfigurationProvider.
     */
    Provider<Application> applicationProvider;
    Provider<Context> contextProvider;
    Provider<Resources> resourcesProvider;
    Provider<ConnectivityManager> connectivityManagerProvider;
    Provider<LocationManager> locationManagerProvider;
    Provider<Vibrator> vibratorProvider;
    Provider<ClipboardManager> clipboardManagerProvider;
    Provider<LayoutInflater> layoutInflaterProvider;
    Provider<InputMethodManager> inputMethodManagerProvider;
    Provider<BluetoothAdapter> bluetoothAdapterProvider;
    Provider<Bus> busProvider;
    Provider<ApplicationPreferences> applicationPreferencesProvider;
    Provider<UnitConverter> unitConverterProvider;
    Provider<DeviceCapabilities> deviceCapabilitiesProvider;
    Provider<ProfileSettings> profileSettingsProvider;
    Provider<DirectoryPermissionManager> directoryPermissionManagerProvider;
    Provider<LogSettingsController> logSettingsControllerProvider;
    Provider<AppVersionProvider> appVersionProvider;
    Provider<CoroutineContextProvider> coroutineContextProvider;
    Provider<ApplicationConfigurator> applicationConfiguratorProvider;
    Provider<WorkManager> workManagerProvider;
    Provider<BackgroundUploadScheduler> backgroundUploadSchedulerProvider;
    Provider<BackgroundUserSyncScheduler> backgroundUserSyncSchedulerProvider;
    Provider<BackgroundCloudStatusInfoScheduler> backgroundCloudStatusInfoSchedulerProvider;
    Provider<NetworkStateProvider> networkStateProvider;
    Provider<KeyStoreLoader> keyStoreLoaderProvider;
    Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    Provider<UserRepository> userRepositoryProvider;

    Provider<UiProfileReader> uiProfileReaderProvider;
    Provider<BrokeredSlaveDescriptionFactory> brokeredSlaveDescriptionFactoryProvider;
    Provider<ProfileValidationService> profileValidationServiceProvider;
    Provider<ProfileLoader> profileLoaderProvider;
    Provider<SafTools> safToolsProvider;
    Provider<ProfileUpdateTracker> profileUpdateTrackerProvider;
    Provider<DeviceProfileValidator> deviceProfileValidatorProvider;
    Provider<DeviceProfileLoader> deviceProfileLoaderProvider;
    Provider<ConfigurationFactory> configurationFactoryProvider;
    Provider<ResourceStringResolver> resourceStringResolverProvider;
    Provider<DataBlockFactory> dataBlockFactoryProvider;
    Provider<LicenseLookup> licenseLookupProvider;
    Provider<PropertyValueCollector> propertyValueCollectorProvider;
    Provider<JavaScriptExecutor> javaScriptExecutorProvider;
    Provider<DisplayParameterTranslator> displayParameterTranslatorProvider;
    Provider<DisplayValueConverter> displayValueConverterProvider;
    Provider<UiConfiguration> uiConfigurationProvider;
    Provider<DeviceDataSampleBuilder> deviceDataSampleBuilderProvider;
    Provider<CloudRequestFactory> cloudRequestFactoryProvider;
    Provider<AssistantEventLogEventHandler> assistantEventLogEventHandlerProvider;

    Provider<CloudRequestLogger> cloudRequestLoggerProvider;
    Provider<CloudRequestRepository> cloudRequestRepositoryProvider;
    Provider<RequestPolicy> requestPolicyProvider;
    Provider<ExecutorService> executorServiceProvider;
    Provider<CloudRequestExecutorDelegate> cloudRequestExecutorDelegateProvider;
    Provider<CloudReportApi> cloudReportApiProvider;
    Provider<LogoutEventHandler> logoutEventHandlerProvider;
    Provider<ReportService> reportServiceProvider;

    Provider<ListeningExecutorService> listeningExecutorServiceProvider;
    Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;
    Provider<Executor> backgroundExecutorProvider;
    Provider<Executor> uiExecutorProvider;
    Provider<Handler> handlerProvider;

    Provider<DeviceComImpl> deviceComImplProvider;
    Provider<NfcConnection> nfcConnectionProvider;
    Provider<BluetoothConverterConnection> bluetoothConverterConnectionProvider;
    Provider<BleRequirementsChecker> bleRequirementsCheckerProvider;
    Provider<ConverterConnectionManager> converterConnectionManagerProvider;
    Provider<ActivityHandlerBinder> activityHandlerBinderProvider;


    /**
     * Built last, from the class-keyed map of injector factories; injectApplication hands its
     * single instance to the application.
     */
    Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider;
    /**
     * Null until activityBindings() first runs; after that every subcomponent factory receives
     * this same object.
     */
    private ActivityBindings activityBindings;

    /**
     * The order of the four steps matters: a provider passed to a factory's create is taken at its
     * current value, so a field read before it is assigned would be passed as null. For example,
     * initializeCloud reads assistantEventLogEventHandlerProvider, and initializeDevices reads
     * licenseLookupProvider and configurationFactoryProvider, all of which are set in initialize.
     * Lambdas such as the one for cloudConnectorFactoryProvider read fields only when get is
     * called, so they do not depend on this order.
     */
    private DaggerMainComponent(Application application) {
        initialize(application);
        initializeCloud();
        initializeDevices();
        initializeAndroidInjectors();
    }

    /**
     * The builder is named for the first thing the application does with the component.
     */
    public static MainComponent.Builder injectApplicationConfigurator() {
        // Each build on the returned builder makes a separate component whose single providers
        // cache their objects separately.
        return new Builder();
    }

    /**
     * DoubleCheck.provider calls the wrapped provider at most once, under a lock with
     * double-checked reads, and returns the cached result afterwards. This is how one instance per
     * component is kept, for example the one Bus given to preferences, network state, analytics
     * and the cloud API.
     */
    private static <T> Provider<T> single(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    private void initialize(Application application) {
        // Everything below starts from the application instance: the context is derived from it,
        // and resources and system services are derived from the context.
        applicationProvider = InstanceFactory.create(application);
        contextProvider = ContextFactory.create(appModule, applicationProvider);
        resourcesProvider = ResourcesFactory.create(appModule, contextProvider);
        // System services come from the context through their factories; none of them is wrapped
        // in single.
        connectivityManagerProvider = ConnectivityManagerFactory.create(appModule, contextProvider);
        locationManagerProvider = LocationManagerFactory.create(appModule, contextProvider);
        vibratorProvider = VibratorFactory.create(appModule, contextProvider);
        // The clipboard and layout inflater factories are constructed directly instead of through
        // create, and neither is wrapped in single.
        clipboardManagerProvider = new ClipboardManagerFactory(appModule, contextProvider);
        layoutInflaterProvider = new LayoutInflaterFactory(appModule, contextProvider);
        // The input method manager has no factory object: this lambda calls the static provide
        // method with the current context on each get, so nothing is cached here.
        inputMethodManagerProvider = () -> InputMethodManagerFactory.provideInputMethodManager(appModule, contextProvider.get());
        bluetoothAdapterProvider = BluetoothAdapterFactory.create(appModule);
        // One Bus for the component. Every publisher and subscriber built here receives it through
        // busProvider, so events posted by one reach subscribers registered by the others.
        busProvider = single(BusFactory.create(appModule));
        // Cached so that the unit converter, device capabilities, profile settings, permission
        // manager, cloud guard and the injected activities all receive one preferences object.
        applicationPreferencesProvider = single(ApplicationPreferencesFactory.create(appModule, contextProvider, bluetoothAdapterProvider, busProvider));
        // These three derive from the cached preferences. Device capabilities in turn feed the
        // login provider, the command generator, the device sessions and the converter connection
        // manager.
        unitConverterProvider = UnitConverterFactory.create(appModule, applicationPreferencesProvider);
        deviceCapabilitiesProvider = DeviceCapabilitiesFactory.create(appModule, applicationPreferencesProvider);
        profileSettingsProvider = ProfileSettingsFactory.create(appModule, applicationPreferencesProvider);
        directoryPermissionManagerProvider = single(DirectoryPermissionManagerFactory.create(appModule, applicationPreferencesProvider));
        // The log settings controller combines the context, the shared preferences and the cached
        // permission manager; injectApplication sets it as the application's initializer.
        logSettingsControllerProvider = LogSettingsControllerFactory.create(contextProvider, applicationPreferencesProvider, directoryPermissionManagerProvider);
        appVersionProvider = AppVersionProviderFactory.create(applicationPreferencesProvider);
        // A ready provider instance rather than a factory built from other providers, so it needs
        // no dependencies and could be assigned at any point.
        coroutineContextProvider = CoroutineContextProviderFactory.getInstance();
        // Takes no other providers. The fields of an ApplicationConfiguratorImpl are set
        // separately, by inject(ApplicationConfiguratorImpl).
        applicationConfiguratorProvider = ProvideApplicationConfiguratorFactory.create(wiringModule);
        workManagerProvider = WorkManagerFactory.create(appModule);
        // All three schedulers share workManagerProvider, and none of them is wrapped in single.
        backgroundUploadSchedulerProvider = BackgroundUploadSchedulerFactory.create(appModule, workManagerProvider);
        backgroundUserSyncSchedulerProvider = BackgroundUserSyncSchedulerFactory.create(workManagerProvider);
        backgroundCloudStatusInfoSchedulerProvider = BackgroundCloudStatusInfoSchedulerFactory.create(workManagerProvider);
        // Cached network state: the cloud request delegate, the report service and the
        // configurator's network state listener all receive this same object.
        networkStateProvider = single(NetworkStateProviderFactory.create(appModule, connectivityManagerProvider, busProvider));
        // The key store loader provider comes from ApiClientFactory and is read only inside the
        // connector factory lambda below.
        keyStoreLoaderProvider = ApiClientFactory.create(contextProvider);
        // The lambda reads keyStoreLoaderProvider only on the first get. It fetches one
        // KeyStoreLoader and builds the one CloudConnectorFactory shared by the uploader, the
        // profile factory, the request creator, the delegate and the report service.
        cloudConnectorFactoryProvider = single(() -> new CloudConnectorFactory(keyStoreLoaderProvider.get()));
        userRepositoryProvider = UserRepositoryFactory.create(featureModule);

        // The YAML mapper provider is created inline and not kept in a field, so the profile
        // reader is its only user.
        uiProfileReaderProvider = UiProfileReaderFactory.create(YamlMapperFactory.create(appModule));
        brokeredSlaveDescriptionFactoryProvider = BrokeredSlaveDescriptionProviderFactory.create(appModule);
        deviceProfileValidatorProvider = DeviceProfileValidatorFactory.create(appModule);
        // Profile validation combines the device profile validator, a validator factory, the
        // context and the brokered slave description factory; applyConfig also uses the same
        // deviceProfileValidatorProvider.
        profileValidationServiceProvider = ProfileValidatorProvider.create(deviceProfileValidatorProvider, ValidatorFactoryProvider.create(appModule), contextProvider, brokeredSlaveDescriptionFactoryProvider);
        profileLoaderProvider = ProfileLoaderFactory.create(DeviceProfileFactoryProvider.create(ProfileIndexFactory.create(appModule)));
        safToolsProvider = SafToolsFactory.create(contextProvider);
        // The update tracker uses the SAF tools and the profile settings, both built from the same
        // context and preferences as the loader below.
        profileUpdateTrackerProvider = ProfileUpdateTrackerFactory.create(appModule, contextProvider, safToolsProvider, profileSettingsProvider);
        // Cached, so the configuration factory, license lookup, UI model, menu helpers and
        // applyConfig all receive one loader. It draws on the reader, validation, profile loader,
        // preferences, update tracker, descriptor provider and SAF tools.
        deviceProfileLoaderProvider = single(DeviceProfileLoaderFactory.create(appModule, contextProvider, uiProfileReaderProvider, profileValidationServiceProvider, profileLoaderProvider, applicationPreferencesProvider, profileUpdateTrackerProvider, ProfileDescriptorProviderFactory.create(appModule), safToolsProvider));
        // Configurations are created against the cached profile loader; both the tunnel device and
        // the cloud request creator take this factory.
        configurationFactoryProvider = ConfigurationFactoryFactory.create(contextProvider, deviceProfileLoaderProvider);
        resourceStringResolverProvider = ResourceStringResolverFactory.create(contextProvider);
        dataBlockFactoryProvider = DataBlockFactoryFactory.create(appModule);

        // The license lookup is DefaultLicenseLookup over preferences and profiles, passed through
        // the module's repository method. The login provider for device communication reuses it.
        licenseLookupProvider = RepositoryFactory.create(appModule, DefaultLicenseLookupFactory.create(applicationPreferencesProvider, deviceProfileLoaderProvider));
        // The property value collector rests on a profile factory that also needs the license
        // lookup and the cloud connector factory, so both must be assigned before this line.
        propertyValueCollectorProvider = PropertyValueCollectorFactory.create(ProfileFactory.create(appModule, licenseLookupProvider, applicationPreferencesProvider, cloudConnectorFactoryProvider));
        javaScriptExecutorProvider = JavaScriptExecutorFactory.create(appModule);
        displayParameterTranslatorProvider = DisplayParameterTranslatorFactory.create(appModule, UnitFormatterFactory.create(unitConverterProvider));
        // The display value converter, the visibility evaluator and the parameter status evaluator
        // all take the same javaScriptExecutorProvider and propertyValueCollectorProvider.
        displayValueConverterProvider = DisplayValueConverterFactory.create(javaScriptExecutorProvider, displayParameterTranslatorProvider, propertyValueCollectorProvider);
        // Not wrapped in single here. The health status provider and
        // ConfigurationSubcomponentFactory both reach the UI configuration through this one
        // provider.
        uiConfigurationProvider = ConfigurationModelFactory.create(appModule, ConfigurationUiModelImpl_Factory.create(contextProvider, deviceProfileLoaderProvider, displayValueConverterProvider, licenseLookupProvider,
                VisibilityEvaluatorFactory.create(javaScriptExecutorProvider, propertyValueCollectorProvider),
                ParameterStatusEvaluatorFactory.create(displayValueConverterProvider, javaScriptExecutorProvider, propertyValueCollectorProvider),
                javaScriptExecutorProvider, propertyValueCollectorProvider));
        // Device data samples take their health status from the UI configuration, through the
        // global health provider.
        deviceDataSampleBuilderProvider = DeviceDataSampleBuilderFactory.create(GlobalHealthProviderFactory.create(appModule, HealthStatusProviderImpl_Factory.create(uiConfigurationProvider)));
        // A local lambda rather than a field: each get builds a new DefaultCloudRequestCreator
        // from the current sample builder, configuration factory, cloud connector factory and
        // brokered slave description factory. Only the cloud request factory below uses it.
        Provider<DefaultCloudRequestCreator> defaultCloudRequestCreatorProvider = () -> new DefaultCloudRequestCreator(deviceDataSampleBuilderProvider.get(), configurationFactoryProvider.get(), cloudConnectorFactoryProvider.get(), brokeredSlaveDescriptionFactoryProvider.get());
        cloudRequestFactoryProvider = CloudRequestFactoryFactory.create(appModule, defaultCloudRequestCreatorProvider);
        // The event log handler implementation is cached, but the module wrapper around it is not,
        // so every get returns what the module method makes from that one implementation. The
        // implementation's analytics publisher is built from the cloud request factory and the
        // bus. This is the last assignment in initialize, and both initializeCloud and
        // initializeDevices pass it on.
        assistantEventLogEventHandlerProvider = AssistantEventLogEventHandlerFactory.create(appModule, single(AssistantEventLogEventHandlerImpl_Factory.create(AnalyticsPublisher_Factory.create(cloudRequestFactoryProvider, busProvider), appVersionProvider, contextProvider)));
    }

    private void initializeCloud() {
        // The request logger is built on the event log handler, and the repository, the queue
        // policy and the report service all take this logger.
        cloudRequestLoggerProvider = CloudRequestLoggerFactory.create(assistantEventLogEventHandlerProvider);
        cloudRequestRepositoryProvider = CloudRequestRepositoryFactory.create(featureModule, cloudRequestLoggerProvider);
        // Local, because only the queue policy uses it; the handler is built from a cloud uploader
        // over the shared connector factory.
        Provider<RequestHandler> requestHandlerProvider = RequestHandlerFactory.create(appModule, CloudUploaderFactory.create(appModule, cloudConnectorFactoryProvider));
        requestPolicyProvider = RequestPolicyFactory.create(appModule, CloudRequestQueuePolicyFactory.create(appModule, cloudRequestLoggerProvider, requestHandlerProvider));
        // One cached executor service for the component, given only to the cloud request delegate.
        executorServiceProvider = single(ExecutorServiceFactory.create(appModule));
        // Cached, so the report API, and through it the configurator and getCloudRequestExecutor,
        // all go through one delegate with one queue policy, repository and upload scheduler.
        cloudRequestExecutorDelegateProvider = single(ProvideCloudRequestExecutorDelegateFactory.create(wiringModule, busProvider, networkStateProvider, cloudRequestRepositoryProvider, cloudConnectorFactoryProvider, executorServiceProvider, requestPolicyProvider, backgroundUploadSchedulerProvider, assistantEventLogEventHandlerProvider));
        // Cached report API with a CloudGuard over the preferences; getCloudRequestExecutor and
        // the configurator's cloud request executor are this same instance.
        cloudReportApiProvider = single(CloudReportApiFactory.create(appModule, cloudRequestExecutorDelegateProvider, CloudGuard_Factory.create(applicationPreferencesProvider), busProvider));
        // One logout handler built on the shared bus and event log handler;
        // inject(ApplicationConfiguratorImpl) installs it as the OAuth error handler.
        logoutEventHandlerProvider = single(LogoutEventHandler_Factory.create(busProvider, assistantEventLogEventHandlerProvider));
        // The report service draws on most of the cloud graph built above and is not wrapped in
        // single here.
        reportServiceProvider = ReportServiceFactory.create(appModule, CloudReportServiceFactory.create(appModule, cloudConnectorFactoryProvider, cloudRequestRepositoryProvider, cloudReportApiProvider, brokeredSlaveDescriptionFactoryProvider, busProvider, cloudRequestFactoryProvider, networkStateProvider, contextProvider, deviceDataSampleBuilderProvider, applicationPreferencesProvider, cloudRequestLoggerProvider, assistantEventLogEventHandlerProvider));
    }

    private void initializeDevices() {
        // One cached listening scheduled executor; the listening, scheduled and background
        // executor providers are all derived from this same object.
        Provider<ListeningScheduledExecutorService> listeningScheduledExecutorProvider = single(ListeningScheduledExecutorFactory.create(executorModule));
        listeningExecutorServiceProvider = ListeningExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        scheduledExecutorServiceProvider = ScheduledExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        backgroundExecutorProvider = ExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        // The UI executor comes from the UI dispatcher, not from the shared scheduled executor.
        uiExecutorProvider = UiExecutorFactory.create(executorModule, UiDispatcherFactory.create(executorModule));
        // The handler is not wrapped in single; the converter connection and ConnectionSettings
        // activities each get it from this provider.
        handlerProvider = HandlerFactory.create(executorModule);

        // One cached command executor, passed to every device factory below except
        // BleNfcDeviceFactory, which takes only the module.
        Provider<MpCommandExecutor> mpCommandExecutorProvider = single(MpCommandExecutorFactory.create(deviceModule));
        // One cached session provider built from all five device factories; the bus connector and
        // the session factory below both take this instance.
        Provider<SessionProvider> sessionProvider = single(SessionProviderFactory.create(deviceModule, PanasonicDeviceFactory.create(deviceModule, mpCommandExecutorProvider),
                ch.evvarix.nfcapp.devcom.impl.ams.NfcDeviceFactory.create(mpCommandExecutorProvider), NfcCachedDeviceFactory.create(mpCommandExecutorProvider),
                BleNfcDeviceFactory.create(deviceModule), DesfireDeviceFactory.create(mpCommandExecutorProvider)));
        // The command generator combines the property encoder, a login provider over the license
        // lookup and device capabilities, and device capabilities once more.
        Provider<MpCommandGenerator> mpCommandGeneratorProvider = DevComFactory.create(PropertyEncoderFactory.create(deviceModule), LoginProviderFactory.create(licenseLookupProvider, deviceCapabilitiesProvider), deviceCapabilitiesProvider);
        // Device access is layered. The bus connector joins sessions and commands; the maintenance
        // runner, device transport and tunnel device build on the connector and generator;
        // NfcSessionFactory then combines the tunnel device with the session provider.
        Provider<MpBusConnector> mpBusConnectorProvider = MpTunnelHelperFactory.create(sessionProvider, mpCommandGeneratorProvider, deviceCapabilitiesProvider);
        Provider<MaintenanceRunner> maintenanceRunnerProvider = MaintenanceRunnerFactory.create(HeatingParameterAdjusterFactory.create(mpBusConnectorProvider, mpCommandGeneratorProvider));
        Provider<DeviceTransport> deviceTransportProvider = DeviceTransportFactory.create(deviceModule, ch.evvarix.nfcapp.devcom.impl.NfcDeviceFactory.create(mpBusConnectorProvider, mpCommandGeneratorProvider, maintenanceRunnerProvider, deviceCapabilitiesProvider));
        // The tunnel device also needs the configuration factory from initialize, which is why
        // initialize runs before this step.
        Provider<MpTunnelDevice> mpTunnelDeviceProvider = ConfigSessionFactory.create(mpBusConnectorProvider, configurationFactoryProvider, deviceTransportProvider);
        // Cached top of the device chain; the NFC connection and the Bluetooth converter
        // connection are both built on this one instance.
        deviceComImplProvider = single(ch.evvarix.nfcapp.devcom.impl.NfcSessionFactory.create(IntentTunnelResolverFactory.create(deviceModule), assistantEventLogEventHandlerProvider, sessionProvider, mpTunnelDeviceProvider, deviceCapabilitiesProvider));
        nfcConnectionProvider = NfcConnectionFactory.create(deviceModule, deviceComImplProvider);

        // One Bluetooth converter connection, built on the device communication object, a BLE
        // controller, the adapter, a firmware updater over resources, and the handler.
        // ConnectionSettings activities and the converter connection manager receive this
        // instance.
        bluetoothConverterConnectionProvider = single(ConverterManagerFactory.create(deviceComImplProvider, BleControllerFactory.create(appModule), bluetoothAdapterProvider, ConverterFirmwareUpdaterFactory.create(resourcesProvider), handlerProvider));
        // The requirements checker is built from the context, the location manager and the
        // adapter, and is not cached.
        bleRequirementsCheckerProvider = BleRequirementsCheckerFactory.create(contextProvider, locationManagerProvider, bluetoothAdapterProvider);
        // The lambda reads its three providers on the first get. Because
        // bluetoothConverterConnectionProvider is cached, the manager and ConnectionSettings
        // activities share one connection object.
        converterConnectionManagerProvider = single(() -> new ConverterConnectionManager(deviceCapabilitiesProvider.get(), bleRequirementsCheckerProvider.get(), bluetoothConverterConnectionProvider.get()));
        // Cached binder, set on the application as its device communication registrar.
        activityHandlerBinderProvider = single(ActivityHandlerBinderFactory.create(appModule, ConnectionHandlerProviderFactory.create(appModule)));
    }

    private void initializeAndroidInjectors() {
        // Maps each injectable class to a provider of its injector factory. Each lambda makes a
        // new factory whenever it is called, while those factories share state through
        // activityBindings().
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories = new HashMap<>();
        // The content provider's factory is an inner class that reads the component's fields
        // directly, so it needs no activity bindings.
        injectorFactories.put(EvvarixDirectoryContentProvider.class, () -> new DirectoryContentProviderComponentFactory());
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.SplashScreenActivity.class, () -> new SplashScreenSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.SettingsActivity.class, () -> new SettingsSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.ShowLogActivity.class, () -> new ShowLogSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity.class, () -> new ReleaseCodeSettingsSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity.class, () -> new RequestDebugPermissionsSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity.class, () -> new ConnectionSettingsSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity.class, () -> new CloudLoginSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.ConfigurationActivity.class, () -> new ConfigurationSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.ScanActivity.class, () -> new ScanSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.AssistantScanActivity.class, () -> new AssistantScanSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity.class, () -> new AssistantTransmitSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.CalibrationActivity.class, () -> new CalibrationActivitySubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity.class, () -> new TrendingSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity.class, () -> new ConfigurableWorkflowSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity.class, () -> new ResetAndRestartSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity.class, () -> new ShowReportsSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity.class, () -> new DigitalOwnershipWorkflowSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity.class, () -> new MidActivationSubcomponentFactory(activityBindings()));
        injectorFactories.put(ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity.class, () -> new MidReportSubcomponentFactory(activityBindings()));
        // The dispatching injector is cached, so the application gets one. The second,
        // string-keyed map is empty, so lookups go by class only, and a class missing from the
        // first map finds no factory.
        dispatchingAndroidInjectorProvider = single(() -> DispatchingAndroidInjector_Factory.newInstance(injectorFactories, new HashMap<>()));
    }

    /** The activity bindings, made when the first activity is injected. */
    private synchronized ActivityBindings activityBindings() {
        // Synchronized so that concurrent first calls still create only one ActivityBindings,
        // which every subcomponent factory then shares.
        if (activityBindings == null) {
            activityBindings = new ActivityBindings(this);
        }
        return activityBindings;
    }

    @Override
    public void injectApplication(EvvarixAssistantApplication application) {
        // Each get on a cached provider builds its object on the first call. Getting the converter
        // connection manager here, for instance, also fetches the cached Bluetooth converter
        // connection it takes.
        BaseApplicationInjector.setInjector(application, dispatchingAndroidInjectorProvider.get());
        BaseApplicationInjector.setConfigurator(application, applicationConfiguratorProvider.get());
        BaseApplicationInjector.setPreferences(application, applicationPreferencesProvider.get());
        BaseApplicationInjector.setAnalytics(application, assistantEventLogEventHandlerProvider.get());
        BaseApplicationInjector.setDevComService(application, converterConnectionManagerProvider.get());
        BaseApplicationInjector.setPermissionManager(application, directoryPermissionManagerProvider.get());
        BaseApplicationInjector.setInitializer(application, logSettingsControllerProvider.get());
        BaseApplicationInjector.setDevComRegistrar(application, activityHandlerBinderProvider.get());
    }

    @Override
    public void inject(ApplicationConfiguratorImpl applicationConfigurator) {
        // Installs the cloud pieces on the configurator. The report API set as its cloud request
        // executor is the same cached one that getCloudRequestExecutor returns, and the bus and
        // network state are the component-wide instances.
        ApplicationConfiguratorInjector.setOAuthErrorHandler(applicationConfigurator, logoutEventHandlerProvider.get());
        ApplicationConfiguratorInjector.setEventBus(applicationConfigurator, busProvider.get());
        ApplicationConfiguratorInjector.setCloudConnectorFactory(applicationConfigurator, cloudConnectorFactoryProvider.get());
        ApplicationConfiguratorInjector.setCloudRequestExecutor(applicationConfigurator, cloudReportApiProvider.get());
        ApplicationConfiguratorInjector.setBackgroundUserSyncScheduler(applicationConfigurator, backgroundUserSyncSchedulerProvider.get());
        ApplicationConfiguratorInjector.setBackgroundCloudMaintenanceInfoScheduler(applicationConfigurator, backgroundCloudStatusInfoSchedulerProvider.get());
        ApplicationConfiguratorInjector.setNetworkStateListener(applicationConfigurator, networkStateProvider.get());
        ApplicationConfiguratorInjector.setUserPersistenceFacade(applicationConfigurator, userRepositoryProvider.get());
    }

    @Override
    public void inject(DatabaseCipherSetup databaseCipherSetup) {
        // Only the event log handler is set, and the implementation behind it is the cached one.
        EventLogEntryInjector.injectEventLog(databaseCipherSetup, assistantEventLogEventHandlerProvider.get());
    }

    @Override
    public void applyConfig(ConfigurationImpl configurationUiModel) {
        // The configuration receives the shared device profile loader; the data block factory,
        // context and validator come from providers that are not wrapped in single.
        ConfigurationImpl_MembersInjector.injectDataBlockFactory(configurationUiModel, dataBlockFactoryProvider.get());
        ConfigurationImpl_MembersInjector.injectContext(configurationUiModel, contextProvider.get());
        ConfigurationImpl_MembersInjector.injectDeviceProfileRepository(configurationUiModel, deviceProfileLoaderProvider.get());
        ConfigurationImpl_MembersInjector.injectPropertyAccessFilter(configurationUiModel, deviceProfileValidatorProvider.get());
    }

    @Override
    public CloudReportApi getCloudRequestExecutor() {
        // Returns the cached report API, the same object that inject(ApplicationConfiguratorImpl)
        // sets on the configurator.
        return cloudReportApiProvider.get();
    }

    @Override
    public ResourceStringResolver getResourceStringResolver() {
        // Not wrapped in single, so each call goes back to the provider that
        // ResourceStringResolverFactory created.
        return resourceStringResolverProvider.get();
    }

    private final class DirectoryContentProviderComponentFactory implements DirectoryContentProviderComponent.Builder {
        @Override
        public DirectoryContentProviderComponent create(EvvarixDirectoryContentProvider contentProvider) {
            // The injector sets the SAF tools and the profile settings on the instance it is
            // given.
            return instance -> {
                DirectoryContentProviderInjector.injectSafTools(instance, safToolsProvider.get());
                DirectoryContentProviderInjector.injectProfile(instance, profileSettingsProvider.get());
            };
        }
    }

    private static final class Builder implements MainComponent.Builder {
        /**
         * Null until application is called; build refuses to run without it.
         */
        private Application application;

        @Override
        public Builder application(Application app) {
            // checkNotNull throws NullPointerException on null, so a null application is rejected
            // here rather than in build.
            this.application = Preconditions.checkNotNull(app);
            return this;
        }

        @Override
        public MainComponent build() {
            // Throws IllegalStateException if application was never called; otherwise each build
            // makes a new component.
            Preconditions.checkBuilderRequirement(application, Application.class);
            return new DaggerMainComponent(application);
        }
    }
}
