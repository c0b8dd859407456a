/*
 * Assembles the app's object graph for the Dagger factories in this package, which call these
 * methods and reject null results. Most methods do one of four things: build a new object from
 * their parameters, fetch an Android system service from the Context, return an instance held by a
 * library, or return their parameter unchanged. That last kind exposes an implementation under an
 * interface type. The Context comes from the Application via provideContext. Many providers also
 * depend on the shared Bus or on ApplicationPreferences, which doubles as UnitConverter,
 * DeviceCapabilities and ProfileSettings. No method stores state in the module, so how often each
 * one runs depends on the component's scoping.
 */
package ch.evvarix.nfcapp.di.factory;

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

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestCreator;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudGuard;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutor;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestQueuePolicy;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilder;
import ch.evvarix.nfcapp.cloud.impl.NetworkConnectivityMonitor;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.devcom.impl.nfc.ActivityHandlerBinder;
import ch.evvarix.nfcapp.devcom.impl.nfc.ConnectionHandlerProvider;
import ch.evvarix.nfcapp.e.DefaultLicenseLookup;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationListener;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueUpdater;
import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.profile.DataProfileAccessHelper;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.ProfileDescriptorProvider;
import ch.evvarix.nfcapp.profile.ProfileLoader;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.evvarix.nfcapp.profile.ProfileUpdateTracker;
import ch.evvarix.nfcapp.profile.UiProfileReader;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitDisplayConverter;
import ch.evvarix.nfcapp.profile.javascript.ConfigurationValueSource;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.StatusValueSource;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.evvarix.nfcapp.update.WriteConfigurationTask;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import ch.evvarix.nfcapp.ui.activities.GlobalHealthProvider;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.ergon.android.util.saf.SafTools;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import com.squareup.otto.Bus;

public class AppModule {

    /**
     * The cast is unchecked, so a serviceName that does not match the caller's expected type only
     * fails with ClassCastException where the result is used. getSystemService returns null for
     * unsupported names, which the factories' null checks then turn into a NullPointerException.
     */
    private <T> T systemService(Context context, String serviceName) {
        return (T) context.getSystemService(serviceName);
    }

    /**
     * Resolves the input method service from the injected Context; the result type is inferred
     * from the return type through systemService.
     */
    InputMethodManager provideInputMethodManager(Context context) {
        return systemService(context, Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Each call wraps the given ConnectionHandlerProvider in a new ActivityHandlerBinder; the
     * binder keeps whatever instance the graph supplies.
     */
    ActivityHandlerBinder provideDevcomSession(ConnectionHandlerProvider sessionProvider) {
        return new ActivityHandlerBinder(sessionProvider);
    }

    /**
     * A single worker thread runs submitted tasks one at a time in submission order, and each call
     * starts a separate executor with its own thread.
     */
    ExecutorService provideExecutorService() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the implementation itself under the interface type. provideConfiguration,
     * provideEventSink, provideReportService and similar methods below follow the same
     * pass-through pattern.
     */
    GlobalHealthProvider provideGlobalHealthProvider(HealthStatusProviderImpl healthStatusProvider) {
        return healthStatusProvider;
    }

    /**
     * Returns a static INSTANCE, so every consumer sees the same integrated profile set regardless
     * of scoping.
     */
    ProfileDescriptorProvider provideIntegratedProfiles() {
        return IntegratedProfilesImpl.INSTANCE;
    }

    JavaScriptExecutor provideProfileBuilder() {
        return new JavaScriptExecutor();
    }

    ConfigurationListener provideConfiguration(DisplayValueUpdater displayValueUpdater) {
        return displayValueUpdater;
    }

    /**
     * Builds a StatusValueSource from the license lookup, the preferences and the cloud connector
     * factory, passed in that constructor order.
     */
    ConfigurationValueSource provideProfileLoader(LicenseLookup eventSink, ApplicationPreferences applicationSettings, CloudConnectorFactory cloudGateway) {
        return new StatusValueSource(eventSink, applicationSettings, cloudGateway);
    }

    LayoutInflater provideLayoutInflater(Context context) {
        return (LayoutInflater) systemService(context, Context.LAYOUT_INFLATER_SERVICE);
    }

    LocationManager provideLocationManager(Context context) {
        return systemService(context, Context.LOCATION_SERVICE);
    }

    /**
     * Wraps the system ConnectivityManager together with the shared Bus in a
     * NetworkConnectivityMonitor; consumers see it only through NetworkStateProvider.
     */
    NetworkStateProvider provideNetworkMonitor(ConnectivityManager connectivityManager, Bus ioScope) {
        return new NetworkConnectivityMonitor(connectivityManager, ioScope);
    }

    /**
     * Creates a new ConnectionHandlerProvider per call, and provideDevcomSession receives one of
     * these, so binders share state only if this binding is scoped.
     */
    ConnectionHandlerProvider provideDevcomSessionState() {
        return new ConnectionHandlerProvider();
    }

    /**
     * uiExecutor and worker have the same type, Executor, so swapping them in the argument list
     * compiles but hands the task the wrong executor.
     */
    ReadConfigurationTask provideTaskRunner(NfcConnection connection,
                                            ListeningExecutorService executorService, Executor uiExecutor,
                                            Executor worker) {
        return new ReadConfigurationTask(connection, executorService, uiExecutor, worker);
    }

    LicenseLookup provideEventSink(DefaultLicenseLookup eventMapping) {
        return eventMapping;
    }

    ReportService provideReportService(CloudReportService cloudReportService) {
        return cloudReportService;
    }

    /**
     * Twelve dependencies are forwarded positionally to the CloudReportService constructor, so any
     * reordering of the constructor must be mirrored here. The result is also exposed as
     * ReportService through provideReportService.
     */
    CloudReportService provideReportCollector(CloudConnectorFactory connectorFactory, CloudRequestRepository cloudRequestDao, CloudReportApi apiExecutor, BrokeredSlaveDescriptionFactory brokeredSlaveDescriptionFactory, Bus ioScope, CloudRequestFactory cloudRequestFactory, NetworkStateProvider networkMonitor, Context context, DeviceDataSampleBuilder deviceDataSampleBuilder, ApplicationPreferences applicationPreferences, CloudRequestLogger cloudRequestLogger, AssistantEventLogEventHandler assistantLog) {
        return new CloudReportService(connectorFactory, cloudRequestDao, apiExecutor, brokeredSlaveDescriptionFactory, ioScope, cloudRequestFactory, networkMonitor, context, deviceDataSampleBuilder, applicationPreferences, cloudRequestLogger, assistantLog);
    }

    /**
     * Resources come from the Application context, so they reflect the app-wide configuration
     * rather than any single Activity's.
     */
    Resources provideResources(Context context) {
        return context.getResources();
    }

    DeviceProfileValidator provideDeviceProfileValidator() {
        return new DeviceProfileValidator();
    }

    DisplayParameterTranslator provideDisplayParameterTranslator(UnitDisplayConverter converter) {
        return converter;
    }

    UnitConverter provideProfilePreferences(ApplicationPreferences preferences) {
        return preferences;
    }

    /**
     * Validated-profile state lives in the private SharedPreferences file VALIDATED_PROFILES.
     * Renaming that file would leave earlier entries behind in the old one. The tracker also
     * receives a fixed string literal and the profile settings.
     */
    ProfileUpdateTracker provideValidatedProfiles(Context context, SafTools safTools, ProfileSettings profileSettings) {
        return new ProfileUpdateTracker(context.getSharedPreferences("VALIDATED_PROFILES", Context.MODE_PRIVATE), "5.2.1-0-g4d365e001", safTools, profileSettings);
    }

    ValidatorFactory provideValidatorFactory() {
        // Uses the default Bean Validation provider and skips XML configuration, so a
        // validation.xml is never consulted; each call builds a new ValidatorFactory.
        return Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory();
    }

    /**
     * As with the read task, the two Executor parameters share a type, so their order must match
     * the VibrationTask constructor.
     */
    VibrationTask provideVibrationController(Vibrator vibrator, ListeningExecutorService executorService,
                                             Executor uiExecutor, Executor worker) {
        return new VibrationTask(vibrator, executorService, uiExecutor, worker);
    }

    public Vibrator provideVibrator(Context context) {
        return (Vibrator) systemService(context, Context.VIBRATOR_SERVICE);
    }

    /**
     * The no-argument WorkManager.getInstance only works once WorkManager has been initialized and
     * throws IllegalStateException otherwise. BackgroundUploadScheduler depends on this value.
     */
    WorkManager provideWorkManager() {
        return WorkManager.getInstance();
    }

    WriteConfigurationTask provideBackgroundTasks(NfcConnection connection,
                                                  ApplicationPreferences applicationPreferences,
                                                  ListeningExecutorService executorService, Executor uiExecutor, Executor worker) {
        return new WriteConfigurationTask(connection, applicationPreferences, executorService, uiExecutor, worker);
    }

    /**
     * Registering the Guava and Kotlin modules lets the mapper read and write Guava collection
     * types and Kotlin classes. Each call returns a new, separately configured mapper.
     */
    YAMLMapper provideYamlMapper() {
        YAMLMapper mapper = new YAMLMapper();
        mapper.registerModule(new GuavaModule());
        mapper.registerModule(new KotlinModule.Builder().build());
        return mapper;
    }

    /**
     * The instance built here is reused under several interfaces further down and handed to
     * DirectoryPermissionManager, so its constructor arguments shape all of those bindings.
     */
    ApplicationPreferences provideApplicationPreferences(Context context, BluetoothAdapter bluetoothAdapter, Bus ioScope) {
        return new ApplicationPreferences(context, bluetoothAdapter, ioScope);
    }

    CloudRequestFactory provideCloudRequestFactory(DefaultCloudRequestCreator deviceProvider) {
        return deviceProvider;
    }

    AssistantEventLogEventHandler provideAssistantEventLogEventHandler(AssistantEventLogEventHandlerImpl eventHandler) {
        return eventHandler;
    }

    BLECentralController provideBleController() {
        return BLECentralControllerImpl.getInstance();
    }

    BackgroundUploadScheduler provideBackgroundUploadScheduler(WorkManager workManager) {
        return new BackgroundUploadScheduler(workManager);
    }

    BluetoothAdapter provideBluetoothAdapter() {
        // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth, and
        // ApplicationPreferences is built from this value.
        return BluetoothAdapter.getDefaultAdapter();
    }

    BrokeredSlaveDescriptionFactory provideBrokeredSlaveDescriptionFactory() {
        return new BrokeredSlaveDescriptionFactoryImpl();
    }

    Bus provideBus() {
        // ThreadEnforcer.ANY lets events be posted and handlers registered from any thread; Otto
        // then delivers each event on the thread that posted it.
        return new Bus(com.squareup.otto.ThreadEnforcer.ANY);
    }

    DataBlockFactory provideRawModelStore() {
        return new DataBlockFactory();
    }

    ClipboardManager provideClipboardManager(Context context) {
        return systemService(context, Context.CLIPBOARD_SERVICE);
    }

    CloudReportApi provideCloudRequestExecutor(CloudRequestExecutorDelegate requestExecutor, CloudGuard cloudGuard, Bus ioScope) {
        // Each call creates a new Timer, which starts its own background thread, and passes it to
        // the executor alongside the delegate, guard and Bus.
        return new CloudRequestExecutor<>(requestExecutor, cloudGuard, ioScope, new Timer());
    }

    /**
     * The uploader built by createCloudPoller is exposed as RequestHandler.
     * CloudRequestQueuePolicy receives that handler and is itself exposed as RequestPolicy, so
     * requests flow policy, queue policy, uploader.
     */
    RequestHandler provideCloudPoller(CloudUploader cloudUploadScheduler) {
        return cloudUploadScheduler;
    }

    CloudUploader createCloudPoller(CloudConnectorFactory connectorFactory) {
        return new CloudUploader(connectorFactory);
    }

    RequestPolicy provideCloudSinkBase(CloudRequestQueuePolicy delegatingQueue) {
        return delegatingQueue;
    }

    /**
     * The queue policy is given the request logger and the RequestHandler binding, which resolves
     * to the CloudUploader above.
     */
    CloudRequestQueuePolicy createCloudSink(CloudRequestLogger cloudRequestLogger, RequestHandler cloudRequestHandler) {
        return new CloudRequestQueuePolicy(cloudRequestLogger, cloudRequestHandler);
    }

    CloudStateUiHandler provideStatusController(CloudConnectorFactory connectorFactory, ApplicationPreferences applicationPreferences, CoroutineContextProvider coroutineContextProvider, NetworkStateProvider networkMonitor) {
        return new CloudStateUiHandler(connectorFactory, applicationPreferences, coroutineContextProvider, networkMonitor);
    }

    UiConfiguration provideConfigurationModel(ConfigurationUiModelImpl modelImpl) {
        return modelImpl;
    }

    ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) systemService(context, Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The Application is returned as the Context, so objects built from it are not tied to an
     * Activity's lifecycle.
     */
    Context provideContext(Application context) {
        return context;
    }

    /**
     * The Handler comes from ExecutorModule.provideHandler and is bound to the Looper of the
     * thread that created it.
     */
    CyclicConfigurationUpdater provideCyclicConfigurationUpdater(NfcConnection nfcConnection, Handler handler, ScheduledExecutorService executorService, ConfigurationFactory configurationFactory) {
        return new CyclicConfigurationUpdater(nfcConnection, handler, executorService, configurationFactory);
    }

    DataProfileAccessHelper provideProfileIndex() {
        return new DataProfileAccessHelper();
    }

    /**
     * DirectoryPermissionManager gets the same ApplicationPreferences binding used for the
     * preference-backed interfaces.
     */
    DirectoryPermissionManager provideApplicationSettings(ApplicationPreferences applicationPreferences) {
        return new DirectoryPermissionManager(applicationPreferences);
    }

    DeviceCapabilities provideConfigSource(ApplicationPreferences applicationPreferences) {
        return applicationPreferences;
    }

    /**
     * The eight dependencies are forwarded in constructor order. The tracker from
     * provideValidatedProfiles and the shared integrated profiles both feed the loader.
     */
    DeviceProfileLoader provideProfileStore(Context context, UiProfileReader profileReader, ProfileValidationService profileValidationService, ProfileLoader profileLoader, ApplicationPreferences preferences, ProfileUpdateTracker validatedProfiles, ProfileDescriptorProvider integratedProfileProvider, SafTools safTools) {
        return new DeviceProfileLoader(context, profileReader, profileValidationService, profileLoader, preferences, validatedProfiles, integratedProfileProvider, safTools);
    }

    ProfileSettings provideProfileCatalog(ApplicationPreferences applicationPreferences) {
        return applicationPreferences;
    }
}
