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
import ch.evvarix.nfcapp.c.p.module.ChannelFactory;
import ch.evvarix.nfcapp.c.p.module.ClientFactory;
import ch.evvarix.nfcapp.c.p.module.ConnectorFactory;
import ch.evvarix.nfcapp.c.p.module.DeviceModule;
import ch.evvarix.nfcapp.c.p.module.LinkFactory;
import ch.evvarix.nfcapp.c.p.module.ReaderFactory;
import ch.evvarix.nfcapp.c.p.module.ServiceFactory;
import ch.evvarix.nfcapp.c.p.module.SessionFactory;
import ch.evvarix.nfcapp.c.p.module.StatusFactory;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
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
import ch.evvarix.nfcapp.devcom.impl.NfcActivity;
import ch.evvarix.nfcapp.devcom.impl.NfcActivityInjector;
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
import ch.evvarix.nfcapp.di.factory.ActionFactory;
import ch.evvarix.nfcapp.di.factory.AnalyticsSinkFactory;
import ch.evvarix.nfcapp.di.factory.AppDependencyFactory;
import ch.evvarix.nfcapp.di.factory.AppSettingsFactory;
import ch.evvarix.nfcapp.di.factory.ApplicationPreferencesFactory;
import ch.evvarix.nfcapp.di.factory.BackgroundUploadSchedulerFactory;
import ch.evvarix.nfcapp.di.factory.BleControllerFactory;
import ch.evvarix.nfcapp.di.factory.BluetoothAdapterFactory;
import ch.evvarix.nfcapp.di.factory.BrokeredSlaveDescriptionProviderFactory;
import ch.evvarix.nfcapp.di.factory.ClipboardManagerFactory;
import ch.evvarix.nfcapp.di.factory.CloudClientFactory;
import ch.evvarix.nfcapp.di.factory.CloudConnectorProviderFactory;
import ch.evvarix.nfcapp.di.factory.CloudDeviceFactory;
import ch.evvarix.nfcapp.di.factory.CloudReportFactory;
import ch.evvarix.nfcapp.di.factory.CloudServiceFactory;
import ch.evvarix.nfcapp.di.factory.CloudServiceImplFactory;
import ch.evvarix.nfcapp.di.factory.CloudSessionFactory;
import ch.evvarix.nfcapp.di.factory.ConfigFactory;
import ch.evvarix.nfcapp.di.factory.ConfigurationModelFactory;
import ch.evvarix.nfcapp.di.factory.ConfigurationStoreFactory;
import ch.evvarix.nfcapp.di.factory.ConnectivityManagerFactory;
import ch.evvarix.nfcapp.di.factory.ContextFactory2;
import ch.evvarix.nfcapp.di.factory.DevComConnectionFactory;
import ch.evvarix.nfcapp.di.factory.DevcomSessionFactory;
import ch.evvarix.nfcapp.di.factory.ExecutorFactory;
import ch.evvarix.nfcapp.di.factory.ExecutorModule;
import ch.evvarix.nfcapp.di.factory.ExecutorServiceFactory;
import ch.evvarix.nfcapp.di.factory.FeatureModule;
import ch.evvarix.nfcapp.di.factory.FeatureServiceFactory;
import ch.evvarix.nfcapp.di.factory.HandlerFactory;
import ch.evvarix.nfcapp.di.factory.HealthStatusFactory;
import ch.evvarix.nfcapp.di.factory.InputMethodManagerFactory;
import ch.evvarix.nfcapp.di.factory.LayoutInflaterFactory;
import ch.evvarix.nfcapp.di.factory.ListeningExecutorFactory;
import ch.evvarix.nfcapp.di.factory.ListeningScheduledExecutorFactory;
import ch.evvarix.nfcapp.di.factory.LocationManagerFactory;
import ch.evvarix.nfcapp.di.factory.ModelFactory;
import ch.evvarix.nfcapp.di.factory.ProfileBuilderFactory;
import ch.evvarix.nfcapp.di.factory.ProfileFactory;
import ch.evvarix.nfcapp.di.factory.ProfileManagerFactory;
import ch.evvarix.nfcapp.di.factory.ProfileProvider;
import ch.evvarix.nfcapp.di.factory.ProfileReaderFactory;
import ch.evvarix.nfcapp.di.factory.ProfileRepositoryFactory;
import ch.evvarix.nfcapp.di.factory.ProfileSettingsFactory;
import ch.evvarix.nfcapp.di.factory.ProfileSourceFactory;
import ch.evvarix.nfcapp.di.factory.ProfileSourceFactory2;
import ch.evvarix.nfcapp.di.factory.ProfileStoreFactory;
import ch.evvarix.nfcapp.di.factory.RawModelFactory;
import ch.evvarix.nfcapp.di.factory.ReportProvider;
import ch.evvarix.nfcapp.di.factory.RepositoryFactory;
import ch.evvarix.nfcapp.di.factory.ResourcesFactory;
import ch.evvarix.nfcapp.di.factory.ScheduledExecutorFactory;
import ch.evvarix.nfcapp.di.factory.UiActivityFactory;
import ch.evvarix.nfcapp.di.factory.UiExecutorFactory;
import ch.evvarix.nfcapp.di.factory.UiUtilFactory;
import ch.evvarix.nfcapp.di.factory.ValidatorFactoryProvider;
import ch.evvarix.nfcapp.di.factory.VibratorExecutorFactory;
import ch.evvarix.nfcapp.di.factory.VibratorFactory;
import ch.evvarix.nfcapp.di.factory.WorkManagerFactory;
import ch.evvarix.nfcapp.di.factory.WorkerPoolFactory;
import ch.evvarix.nfcapp.di.factory.YamlMapperFactory;
import ch.evvarix.nfcapp.di.wiring.AssistantScanModule;
import ch.evvarix.nfcapp.di.wiring.AssistantScanPresenterFactory;
import ch.evvarix.nfcapp.di.wiring.AssistantScanSubcomponent;
import ch.evvarix.nfcapp.di.wiring.AssistantTransmitModule;
import ch.evvarix.nfcapp.di.wiring.AssistantTransmitPresenterFactory;
import ch.evvarix.nfcapp.di.wiring.AssistantTransmitSubcomponent;
import ch.evvarix.nfcapp.di.wiring.BindActionBarHandlerFactory;
import ch.evvarix.nfcapp.di.wiring.BindActivityHelperFactory;
import ch.evvarix.nfcapp.di.wiring.BindEventListenerFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideActionBarHandlerFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideActivityHelperFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideApplicationConfiguratorFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideCloudHelperFactory;
import ch.evvarix.nfcapp.di.wiring.ProvideCloudRequestExecutorDelegateFactory;
import ch.evvarix.nfcapp.di2.ActivityUiModule;
import ch.evvarix.nfcapp.di2.CalibrationActivitySubcomponent;
import ch.evvarix.nfcapp.di2.CalibrationConfigurationFactory;
import ch.evvarix.nfcapp.di2.CalibrationHelperFactory;
import ch.evvarix.nfcapp.di2.CalibrationModule;
import ch.evvarix.nfcapp.di2.CloudLoginSubcomponent;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModule;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModuleProvideHandlerFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowModuleProvideWorkflowFactory;
import ch.evvarix.nfcapp.di2.ConfigurableWorkflowSubcomponent;
import ch.evvarix.nfcapp.di2.ConfigurationModule;
import ch.evvarix.nfcapp.di2.ConfigurationModuleProvideProfileFactory;
import ch.evvarix.nfcapp.di2.ConfigurationSubcomponent;
import ch.evvarix.nfcapp.di2.ConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.ConnectionSettingsSubcomponent;
import ch.evvarix.nfcapp.di2.DigitalOwnershipUiFactory;
import ch.evvarix.nfcapp.di2.DigitalOwnershipWorkflowFactory;
import ch.evvarix.nfcapp.di2.DigitalOwnershipWorkflowSubcomponent;
import ch.evvarix.nfcapp.di2.MidActivationModule;
import ch.evvarix.nfcapp.di2.MidActivationPresenterFactory;
import ch.evvarix.nfcapp.di2.MidActivationSubcomponent;
import ch.evvarix.nfcapp.di2.MidReportConfigurationFactory;
import ch.evvarix.nfcapp.di2.MidReportHelperFactory;
import ch.evvarix.nfcapp.di2.MidReportModule;
import ch.evvarix.nfcapp.di2.MidReportServiceFactory;
import ch.evvarix.nfcapp.di2.MidReportSubcomponent;
import ch.evvarix.nfcapp.di2.MidUiFactory;
import ch.evvarix.nfcapp.di2.MidWorkflowControllerFactory;
import ch.evvarix.nfcapp.di2.ReleaseCodeSettingsSubcomponent;
import ch.evvarix.nfcapp.di2.ReportsModule;
import ch.evvarix.nfcapp.di2.ReportsModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.ReportsModuleProvideHandlerFactory;
import ch.evvarix.nfcapp.di2.ReportsModuleProvideReportsFactory;
import ch.evvarix.nfcapp.di2.RequestDebugPermissionsSubcomponent;
import ch.evvarix.nfcapp.di2.ResetAndRestartConfigurationFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartControllerFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartHelperFactory;
import ch.evvarix.nfcapp.di2.ResetAndRestartModule;
import ch.evvarix.nfcapp.di2.ResetAndRestartSubcomponent;
import ch.evvarix.nfcapp.di2.ScanHelperFactory;
import ch.evvarix.nfcapp.di2.ScanModule;
import ch.evvarix.nfcapp.di2.ScanSubcomponent;
import ch.evvarix.nfcapp.di2.SettingsSubcomponent;
import ch.evvarix.nfcapp.di2.ShowLogSubcomponent;
import ch.evvarix.nfcapp.di2.ShowReportsSubcomponent;
import ch.evvarix.nfcapp.di2.SplashScreenSubcomponent;
import ch.evvarix.nfcapp.di2.TrendingModule;
import ch.evvarix.nfcapp.di2.TrendingModuleProvideConfigurationUiFactory;
import ch.evvarix.nfcapp.di2.TrendingModuleProvideHandlerFactory;
import ch.evvarix.nfcapp.di2.TrendingPresenterFactory;
import ch.evvarix.nfcapp.di2.TrendingSubcomponent;
import ch.evvarix.nfcapp.di2.WorkflowControllerFactory;
import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.e.DefaultLicenseLookupFactory;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.e.VavCompatibilityNoticeFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationFactoryFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationListener;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImplFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl2;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl_Factory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl_MembersInjector;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueUpdater;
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
import ch.evvarix.nfcapp.ui.activities.ActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity;
import ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivityInjector;
import ch.evvarix.nfcapp.ui.activities.BaseActionBarActivity;
import ch.evvarix.nfcapp.ui.activities.BaseActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.BaseConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.BaseConfigurationActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolverFactory;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.CalibrationPresenter;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity_MembersInjector;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl_Factory;
import ch.evvarix.nfcapp.ui.activities.InflatedViewFactory;
import ch.evvarix.nfcapp.ui.activities.MainMenuController;
import ch.evvarix.nfcapp.ui.activities.MainView;
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeListAdapter;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsInjector;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsInjector;
import ch.evvarix.nfcapp.ui.activities.ResourceDependentFactory;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;
import ch.evvarix.nfcapp.ui.activities.ScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity_MembersInjector;
import ch.evvarix.nfcapp.ui.activities.SettingsFlags;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity_MembersInjector;
import ch.evvarix.nfcapp.ui.activities.SplashScreenActivity;
import ch.evvarix.nfcapp.ui.activities.SplashScreenActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.TransmitActivityInjector;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivityInjector;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivityInjector;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivityInjector;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowInjector;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHostMembersInjector;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity_MembersInjector;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivityInjector;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartInjector;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivityMembersInjector;
import ch.evvarix.nfcapp.ui.parts.ConfigurationExporter;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask_Factory;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.evvarix.nfcapp.update.WriteConfigurationTask;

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

import java.util.Collections;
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
    private final ch.evvarix.nfcapp.di.factory.AppModule appModule = new ch.evvarix.nfcapp.di.factory.AppModule();
    private final ch.evvarix.nfcapp.di.wiring.AppModule wiringModule = new ch.evvarix.nfcapp.di.wiring.AppModule();
    private final ExecutorModule executorModule = new ExecutorModule();
    private final FeatureModule featureModule = new FeatureModule();
    private final DeviceModule deviceModule = new DeviceModule();

    private Provider<Application> applicationProvider;
    private Provider<Context> contextProvider;
    private Provider<Resources> resourcesProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<LocationManager> locationManagerProvider;
    private Provider<Vibrator> vibratorProvider;
    private Provider<ClipboardManager> clipboardManagerProvider;
    private Provider<LayoutInflater> layoutInflaterProvider;
    private Provider<InputMethodManager> inputMethodManagerProvider;
    private Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private Provider<Bus> busProvider;
    private Provider<ApplicationPreferences> applicationPreferencesProvider;
    private Provider<UnitConverter> unitConverterProvider;
    private Provider<DeviceCapabilities> deviceCapabilitiesProvider;
    private Provider<ProfileSettings> profileSettingsProvider;
    private Provider<DirectoryPermissionManager> directoryPermissionManagerProvider;
    private Provider<LogSettingsController> logSettingsControllerProvider;
    private Provider<AppVersionProvider> appVersionProvider;
    private Provider<CoroutineContextProvider> coroutineContextProvider;
    private Provider<ApplicationConfigurator> applicationConfiguratorProvider;
    private Provider<WorkManager> workManagerProvider;
    private Provider<BackgroundUploadScheduler> backgroundUploadSchedulerProvider;
    private Provider<BackgroundUserSyncScheduler> backgroundUserSyncSchedulerProvider;
    private Provider<BackgroundCloudStatusInfoScheduler> backgroundCloudStatusInfoSchedulerProvider;
    private Provider<NetworkStateProvider> networkStateProvider;
    private Provider<KeyStoreLoader> keyStoreLoaderProvider;
    private Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private Provider<UserRepository> userRepositoryProvider;

    private Provider<UiProfileReader> uiProfileReaderProvider;
    private Provider<BrokeredSlaveDescriptionFactory> brokeredSlaveDescriptionFactoryProvider;
    private Provider<ProfileValidationService> profileValidationServiceProvider;
    private Provider<ProfileLoader> profileLoaderProvider;
    private Provider<SafTools> safToolsProvider;
    private Provider<ProfileUpdateTracker> profileUpdateTrackerProvider;
    private Provider<DeviceProfileValidator> deviceProfileValidatorProvider;
    private Provider<DeviceProfileLoader> deviceProfileLoaderProvider;
    private Provider<ConfigurationFactory> configurationFactoryProvider;
    private Provider<ResourceStringResolver> resourceStringResolverProvider;
    private Provider<DataBlockFactory> dataBlockFactoryProvider;
    private Provider<LicenseLookup> licenseLookupProvider;
    private Provider<PropertyValueCollector> propertyValueCollectorProvider;
    private Provider<JavaScriptExecutor> javaScriptExecutorProvider;
    private Provider<DisplayParameterTranslator> displayParameterTranslatorProvider;
    private Provider<DisplayValueConverter> displayValueConverterProvider;
    private Provider<UiConfiguration> uiConfigurationProvider;
    private Provider<DeviceDataSampleBuilder> deviceDataSampleBuilderProvider;
    private Provider<CloudRequestFactory> cloudRequestFactoryProvider;
    private Provider<AssistantEventLogEventHandler> assistantEventLogEventHandlerProvider;

    private Provider<CloudRequestLogger> cloudRequestLoggerProvider;
    private Provider<CloudRequestRepository> cloudRequestRepositoryProvider;
    private Provider<RequestPolicy> requestPolicyProvider;
    private Provider<ExecutorService> executorServiceProvider;
    private Provider<CloudRequestExecutorDelegate> cloudRequestExecutorDelegateProvider;
    private Provider<CloudReportApi> cloudReportApiProvider;
    private Provider<LogoutEventHandler> logoutEventHandlerProvider;
    private Provider<ReportService> reportServiceProvider;
    private Provider<ButtonActionResolver> buttonActionResolverProvider;
    private Provider<TouchDelegateRegistry> touchDelegateRegistryProvider;
    private Provider<ReleaseCodeListAdapter> releaseCodeListAdapterProvider;

    private Provider<ListeningExecutorService> listeningExecutorServiceProvider;
    private Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;
    private Provider<Executor> backgroundExecutorProvider;
    private Provider<Executor> uiExecutorProvider;
    private Provider<Handler> handlerProvider;

    private Provider<DeviceComImpl> deviceComImplProvider;
    private Provider<NfcConnection> nfcConnectionProvider;
    private Provider<BluetoothConverterConnection> bluetoothConverterConnectionProvider;
    private Provider<BleRequirementsChecker> bleRequirementsCheckerProvider;
    private Provider<ConverterConnectionManager> converterConnectionManagerProvider;
    private Provider<ActivityHandlerBinder> activityHandlerBinderProvider;

    private Provider<CloudLogoutHelper> cloudLogoutHelperProvider;
    private Provider<MainView> mainViewProvider;
    private Provider<SettingsFlags> settingsFlagsProvider;
    private Provider<CloudLoginView> cloudLoginViewProvider;
    private Provider<CompatibilityNotice> compatibilityNoticeProvider;
    private Provider<CloudStateUiHandler> cloudStateUiHandlerProvider;
    private Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider;
    private Provider<ReadConfigurationTask> readConfigurationTaskProvider;
    private Provider<WriteConfigurationTask> writeConfigurationTaskProvider;
    private Provider<VibrationTask> vibrationTaskProvider;
    private Provider<ProfiledReadConfigurationTask> profiledReadConfigurationTaskProvider;
    private Provider<ConfigurationListener> configurationListenerProvider;
    private Provider<MainMenuController> mainMenuControllerProvider;
    private Provider<ConfigurationExporter> configurationExporterProvider;
    private Provider<CalibrationPresenter> calibrationPresenterProvider;

    private Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider;

    private DaggerMainComponent(Application application) {
        initialize(application);
        initializeCloud();
        initializeDevices();
        initializeActivityBindings();
    }

    /**
     * The builder is named for the first thing the application does with the component.
     */
    public static MainComponent.Builder injectApplicationConfigurator() {
        return new Builder();
    }

    private static <T> Provider<T> single(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    private void initialize(Application application) {
        applicationProvider = InstanceFactory.create(application);
        contextProvider = ContextFactory2.create(appModule, applicationProvider);
        resourcesProvider = ResourcesFactory.create(appModule, contextProvider);
        connectivityManagerProvider = ConnectivityManagerFactory.create(appModule, contextProvider);
        locationManagerProvider = LocationManagerFactory.create(appModule, contextProvider);
        vibratorProvider = VibratorFactory.create(appModule, contextProvider);
        clipboardManagerProvider = new ClipboardManagerFactory(appModule, contextProvider);
        layoutInflaterProvider = new LayoutInflaterFactory(appModule, contextProvider);
        inputMethodManagerProvider = () -> InputMethodManagerFactory.provideInputMethodManager(appModule, contextProvider.get());
        bluetoothAdapterProvider = BluetoothAdapterFactory.create(appModule);
        busProvider = single(AppDependencyFactory.create(appModule));
        applicationPreferencesProvider = single(ApplicationPreferencesFactory.create(appModule, contextProvider, bluetoothAdapterProvider, busProvider));
        unitConverterProvider = ProfileStoreFactory.create(appModule, applicationPreferencesProvider);
        deviceCapabilitiesProvider = ConfigurationStoreFactory.create(appModule, applicationPreferencesProvider);
        profileSettingsProvider = ProfileSettingsFactory.create(appModule, applicationPreferencesProvider);
        directoryPermissionManagerProvider = single(AppSettingsFactory.create(appModule, applicationPreferencesProvider));
        logSettingsControllerProvider = LogSettingsControllerFactory.create(contextProvider, applicationPreferencesProvider, directoryPermissionManagerProvider);
        appVersionProvider = AppVersionProviderFactory.create(applicationPreferencesProvider);
        coroutineContextProvider = CoroutineContextProviderFactory.getInstance();
        applicationConfiguratorProvider = ProvideApplicationConfiguratorFactory.create(wiringModule);
        workManagerProvider = WorkManagerFactory.create(appModule);
        backgroundUploadSchedulerProvider = BackgroundUploadSchedulerFactory.create(appModule, workManagerProvider);
        backgroundUserSyncSchedulerProvider = BackgroundUserSyncSchedulerFactory.create(workManagerProvider);
        backgroundCloudStatusInfoSchedulerProvider = BackgroundCloudStatusInfoSchedulerFactory.create(workManagerProvider);
        networkStateProvider = single(CloudServiceFactory.create(appModule, connectivityManagerProvider, busProvider));
        keyStoreLoaderProvider = ApiClientFactory.create(contextProvider);
        cloudConnectorFactoryProvider = single(() -> new CloudConnectorFactory(keyStoreLoaderProvider.get()));
        userRepositoryProvider = ModelFactory.create(featureModule);

        uiProfileReaderProvider = UiProfileReaderFactory.create(YamlMapperFactory.create(appModule));
        brokeredSlaveDescriptionFactoryProvider = BrokeredSlaveDescriptionProviderFactory.create(appModule);
        deviceProfileValidatorProvider = ProfileProvider.create(appModule);
        profileValidationServiceProvider = ProfileValidatorProvider.create(deviceProfileValidatorProvider, ValidatorFactoryProvider.create(appModule), contextProvider, brokeredSlaveDescriptionFactoryProvider);
        profileLoaderProvider = ProfileLoaderFactory.create(DeviceProfileFactoryProvider.create(ProfileSourceFactory2.create(appModule)));
        safToolsProvider = SafToolsFactory.create(contextProvider);
        profileUpdateTrackerProvider = ProfileManagerFactory.create(appModule, contextProvider, safToolsProvider, profileSettingsProvider);
        deviceProfileLoaderProvider = single(ProfileReaderFactory.create(appModule, contextProvider, uiProfileReaderProvider, profileValidationServiceProvider, profileLoaderProvider, applicationPreferencesProvider, profileUpdateTrackerProvider, ProfileSourceFactory.create(appModule), safToolsProvider));
        configurationFactoryProvider = ConfigurationFactoryFactory.create(contextProvider, deviceProfileLoaderProvider);
        resourceStringResolverProvider = ResourceStringResolverFactory.create(contextProvider);
        dataBlockFactoryProvider = RawModelFactory.create(appModule);

        licenseLookupProvider = RepositoryFactory.create(appModule, DefaultLicenseLookupFactory.create(applicationPreferencesProvider, deviceProfileLoaderProvider));
        propertyValueCollectorProvider = PropertyValueCollectorFactory.create(ProfileFactory.create(appModule, licenseLookupProvider, applicationPreferencesProvider, cloudConnectorFactoryProvider));
        javaScriptExecutorProvider = ProfileBuilderFactory.create(appModule);
        displayParameterTranslatorProvider = ProfileRepositoryFactory.create(appModule, UnitFormatterFactory.create(unitConverterProvider));
        displayValueConverterProvider = ConfigurationImplFactory.create(javaScriptExecutorProvider, displayParameterTranslatorProvider, propertyValueCollectorProvider);
        uiConfigurationProvider = ConfigurationModelFactory.create(appModule, ConfigurationUiModelImpl_Factory.create(contextProvider, deviceProfileLoaderProvider, displayValueConverterProvider, licenseLookupProvider,
                VisibilityEvaluatorFactory.create(javaScriptExecutorProvider, propertyValueCollectorProvider),
                ParameterStatusEvaluatorFactory.create(displayValueConverterProvider, javaScriptExecutorProvider, propertyValueCollectorProvider),
                javaScriptExecutorProvider, propertyValueCollectorProvider));
        deviceDataSampleBuilderProvider = DeviceDataSampleBuilderFactory.create(HealthStatusFactory.create(appModule, HealthStatusProviderImpl_Factory.create(uiConfigurationProvider)));
        Provider<DefaultCloudRequestCreator> defaultCloudRequestCreatorProvider = () -> new DefaultCloudRequestCreator(deviceDataSampleBuilderProvider.get(), configurationFactoryProvider.get(), cloudConnectorFactoryProvider.get(), brokeredSlaveDescriptionFactoryProvider.get());
        cloudRequestFactoryProvider = CloudDeviceFactory.create(appModule, defaultCloudRequestCreatorProvider);
        assistantEventLogEventHandlerProvider = AnalyticsSinkFactory.create(appModule, single(AssistantEventLogEventHandlerImpl_Factory.create(AnalyticsPublisher_Factory.create(cloudRequestFactoryProvider, busProvider), appVersionProvider, contextProvider)));
    }

    private void initializeCloud() {
        cloudRequestLoggerProvider = CloudRequestLoggerFactory.create(assistantEventLogEventHandlerProvider);
        cloudRequestRepositoryProvider = FeatureServiceFactory.create(featureModule, cloudRequestLoggerProvider);
        Provider<RequestHandler> requestHandlerProvider = CloudClientFactory.create(appModule, CloudConnectorProviderFactory.create(appModule, cloudConnectorFactoryProvider));
        requestPolicyProvider = CloudSessionFactory.create(appModule, CloudServiceImplFactory.create(appModule, cloudRequestLoggerProvider, requestHandlerProvider));
        executorServiceProvider = single(ExecutorServiceFactory.create(appModule));
        cloudRequestExecutorDelegateProvider = single(ProvideCloudRequestExecutorDelegateFactory.create(wiringModule, busProvider, networkStateProvider, cloudRequestRepositoryProvider, cloudConnectorFactoryProvider, executorServiceProvider, requestPolicyProvider, backgroundUploadSchedulerProvider, assistantEventLogEventHandlerProvider));
        cloudReportApiProvider = single(ch.evvarix.nfcapp.di.factory.CloudRequestFactory.create(appModule, cloudRequestExecutorDelegateProvider, CloudGuard_Factory.create(applicationPreferencesProvider), busProvider));
        logoutEventHandlerProvider = single(LogoutEventHandler_Factory.create(busProvider, assistantEventLogEventHandlerProvider));
        reportServiceProvider = CloudReportFactory.create(appModule, ReportProvider.create(appModule, cloudConnectorFactoryProvider, cloudRequestRepositoryProvider, cloudReportApiProvider, brokeredSlaveDescriptionFactoryProvider, busProvider, cloudRequestFactoryProvider, networkStateProvider, contextProvider, deviceDataSampleBuilderProvider, applicationPreferencesProvider, cloudRequestLoggerProvider, assistantEventLogEventHandlerProvider));
        buttonActionResolverProvider = ButtonActionResolverFactory.create(reportServiceProvider, deviceProfileLoaderProvider);
        touchDelegateRegistryProvider = ResourceDependentFactory.create(resourcesProvider);
        releaseCodeListAdapterProvider = new InflatedViewFactory(layoutInflaterProvider);
    }

    private void initializeDevices() {
        Provider<ListeningScheduledExecutorService> listeningScheduledExecutorProvider = single(ListeningScheduledExecutorFactory.create(executorModule));
        listeningExecutorServiceProvider = ListeningExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        scheduledExecutorServiceProvider = ScheduledExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        backgroundExecutorProvider = ExecutorFactory.create(executorModule, listeningScheduledExecutorProvider);
        uiExecutorProvider = UiExecutorFactory.create(executorModule, UiUtilFactory.create(executorModule));
        handlerProvider = HandlerFactory.create(executorModule);

        Provider<MpCommandExecutor> mpCommandExecutorProvider = single(SessionFactory.create(deviceModule));
        Provider<SessionProvider> sessionProvider = ClientFactory.create(deviceModule, LinkFactory.create(deviceModule, mpCommandExecutorProvider),
                ch.evvarix.nfcapp.devcom.impl.ams.NfcDeviceFactory.create(mpCommandExecutorProvider), NfcCachedDeviceFactory.create(mpCommandExecutorProvider),
                ConnectorFactory.create(deviceModule), DesfireDeviceFactory.create(mpCommandExecutorProvider));
        Provider<MpCommandGenerator> mpCommandGeneratorProvider = DevComFactory.create(ChannelFactory.create(deviceModule), LoginProviderFactory.create(licenseLookupProvider, deviceCapabilitiesProvider), deviceCapabilitiesProvider);
        Provider<MpBusConnector> mpBusConnectorProvider = MpTunnelHelperFactory.create(sessionProvider, mpCommandGeneratorProvider, deviceCapabilitiesProvider);
        Provider<MaintenanceRunner> maintenanceRunnerProvider = MaintenanceRunnerFactory.create(HeatingParameterAdjusterFactory.create(mpBusConnectorProvider, mpCommandGeneratorProvider));
        Provider<DeviceTransport> deviceTransportProvider = ServiceFactory.create(deviceModule, ch.evvarix.nfcapp.devcom.impl.NfcDeviceFactory.create(mpBusConnectorProvider, mpCommandGeneratorProvider, maintenanceRunnerProvider, deviceCapabilitiesProvider));
        Provider<MpTunnelDevice> mpTunnelDeviceProvider = ConfigSessionFactory.create(mpBusConnectorProvider, configurationFactoryProvider, deviceTransportProvider);
        deviceComImplProvider = single(ch.evvarix.nfcapp.devcom.impl.NfcSessionFactory.create(StatusFactory.create(deviceModule), assistantEventLogEventHandlerProvider, sessionProvider, mpTunnelDeviceProvider, deviceCapabilitiesProvider));
        nfcConnectionProvider = ReaderFactory.create(deviceModule, deviceComImplProvider);

        bluetoothConverterConnectionProvider = single(ConverterManagerFactory.create(deviceComImplProvider, BleControllerFactory.create(appModule), bluetoothAdapterProvider, ConverterFirmwareUpdaterFactory.create(resourcesProvider), handlerProvider));
        bleRequirementsCheckerProvider = BleRequirementsCheckerFactory.create(contextProvider, locationManagerProvider, bluetoothAdapterProvider);
        converterConnectionManagerProvider = single(() -> new ConverterConnectionManager(deviceCapabilitiesProvider.get(), bleRequirementsCheckerProvider.get(), bluetoothConverterConnectionProvider.get()));
        activityHandlerBinderProvider = single(DevcomSessionFactory.create(appModule, DevComConnectionFactory.create(appModule)));
    }

    private void initializeActivityBindings() {
        cloudLogoutHelperProvider = () -> new CloudLogoutHelper(cloudRequestRepositoryProvider.get(), userRepositoryProvider.get(), cloudConnectorFactoryProvider.get(), applicationPreferencesProvider.get());
        mainViewProvider = new BindActionBarHandlerFactory(wiringModule, new ProvideActionBarHandlerFactory(wiringModule, cloudConnectorFactoryProvider, cloudLogoutHelperProvider));
        settingsFlagsProvider = new BindActivityHelperFactory(wiringModule, new ProvideActivityHelperFactory(wiringModule, mainViewProvider));
        cloudLoginViewProvider = new ProvideCloudHelperFactory(wiringModule);
        compatibilityNoticeProvider = BindEventListenerFactory.create(wiringModule, VavCompatibilityNoticeFactory.create(contextProvider, resourcesProvider, applicationPreferencesProvider));
        cloudStateUiHandlerProvider = () -> UiActivityFactory.provideUiActivity(appModule, cloudConnectorFactoryProvider.get(), applicationPreferencesProvider.get(), coroutineContextProvider.get(), networkStateProvider.get());
        cyclicConfigurationUpdaterProvider = ActionFactory.create(appModule, nfcConnectionProvider, handlerProvider, scheduledExecutorServiceProvider, configurationFactoryProvider);
        readConfigurationTaskProvider = WorkerPoolFactory.create(appModule, nfcConnectionProvider, listeningExecutorServiceProvider, uiExecutorProvider, backgroundExecutorProvider);
        writeConfigurationTaskProvider = ch.evvarix.nfcapp.di.factory.NfcSessionFactory.create(appModule, nfcConnectionProvider, applicationPreferencesProvider, listeningExecutorServiceProvider, uiExecutorProvider, backgroundExecutorProvider);
        vibrationTaskProvider = VibratorExecutorFactory.create(appModule, vibratorProvider, listeningExecutorServiceProvider, uiExecutorProvider, backgroundExecutorProvider);
        profiledReadConfigurationTaskProvider = ProfiledReadConfigurationTask_Factory.create(deviceProfileLoaderProvider, nfcConnectionProvider, listeningExecutorServiceProvider, uiExecutorProvider, backgroundExecutorProvider);
        configurationListenerProvider = new ConfigFactory(appModule, () -> new DisplayValueUpdater(uiConfigurationProvider.get(), displayValueConverterProvider.get()));
        mainMenuControllerProvider = () -> new MainMenuController(cloudConnectorFactoryProvider.get());
        configurationExporterProvider = () -> new ConfigurationExporter(contextProvider.get(), displayParameterTranslatorProvider.get());
        calibrationPresenterProvider = () -> new CalibrationPresenter(configurationFactoryProvider.get(), cyclicConfigurationUpdaterProvider.get(), displayParameterTranslatorProvider.get());

        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories = new HashMap<>();
        injectorFactories.put(SplashScreenActivity.class, () -> new SplashScreenSubcomponentFactory());
        injectorFactories.put(SettingsActivity.class, () -> new SettingsSubcomponentFactory());
        injectorFactories.put(ShowLogActivity.class, () -> new ShowLogSubcomponentFactory());
        injectorFactories.put(ReleaseCodeSettingsActivity.class, () -> new ReleaseCodeSettingsSubcomponentFactory());
        injectorFactories.put(RequestDebugPermissionsActivity.class, () -> new RequestDebugPermissionsSubcomponentFactory());
        injectorFactories.put(ConnectionSettingsActivity.class, () -> new ConnectionSettingsSubcomponentFactory());
        injectorFactories.put(CloudLoginActivity.class, () -> new CloudLoginSubcomponentFactory());
        injectorFactories.put(ConfigurationActivity.class, () -> new ConfigurationSubcomponentFactory());
        injectorFactories.put(ScanActivity.class, () -> new ScanSubcomponentFactory());
        injectorFactories.put(AssistantScanActivity.class, () -> new AssistantScanSubcomponentFactory());
        injectorFactories.put(AssistantTransmitActivity.class, () -> new AssistantTransmitSubcomponentFactory());
        injectorFactories.put(CalibrationActivity.class, () -> new CalibrationActivitySubcomponentFactory());
        injectorFactories.put(TrendingActivity.class, () -> new TrendingSubcomponentFactory());
        injectorFactories.put(ConfigurableWorkflowActivity.class, () -> new ConfigurableWorkflowSubcomponentFactory());
        injectorFactories.put(ResetAndRestartActivity.class, () -> new ResetAndRestartSubcomponentFactory());
        injectorFactories.put(ShowReportsActivity.class, () -> new ShowReportsSubcomponentFactory());
        injectorFactories.put(DigitalOwnershipWorkflowActivity.class, () -> new DigitalOwnershipWorkflowSubcomponentFactory());
        injectorFactories.put(MidActivationActivity.class, () -> new MidActivationSubcomponentFactory());
        injectorFactories.put(MidReportActivity.class, () -> new MidReportSubcomponentFactory());
        injectorFactories.put(EvvarixDirectoryContentProvider.class, () -> new DirectoryContentProviderComponentFactory());
        dispatchingAndroidInjectorProvider = single(() -> DispatchingAndroidInjector_Factory.newInstance(injectorFactories, Collections.emptyMap()));
    }

    @Override
    public void injectApplication(EvvarixAssistantApplication application) {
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
        EventLogEntryInjector.injectEventLog(databaseCipherSetup, assistantEventLogEventHandlerProvider.get());
    }

    @Override
    public void applyConfig(ConfigurationUiModelImpl2 configurationUiModel) {
        ConfigurationUiModelImpl_MembersInjector.injectDataBlockFactory(configurationUiModel, dataBlockFactoryProvider.get());
        ConfigurationUiModelImpl_MembersInjector.injectContext(configurationUiModel, contextProvider.get());
        ConfigurationUiModelImpl_MembersInjector.injectDeviceProfileRepository(configurationUiModel, deviceProfileLoaderProvider.get());
        ConfigurationUiModelImpl_MembersInjector.injectPropertyAccessFilter(configurationUiModel, deviceProfileValidatorProvider.get());
    }

    @Override
    public CloudReportApi getCloudRequestExecutor() {
        return cloudReportApiProvider.get();
    }

    @Override
    public ResourceStringResolver getResourceStringResolver() {
        return resourceStringResolverProvider.get();
    }

    // Member injection shared by the activity classes, base class first.

    private void injectBaseActionBarActivity(BaseActionBarActivity instance) {
        BaseActivityMembersInjector.injectPresenter(instance, mainViewProvider.get());
        BaseActivityMembersInjector.injectCloudConnector(instance, busProvider.get());
    }

    private void injectNfcActivity(NfcActivity instance) {
        injectBaseActionBarActivity(instance);
        NfcActivityInjector.injectNfcController(instance, deviceComImplProvider.get());
        NfcActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
        NfcActivityInjector.injectApplication(instance, appVersionProvider.get());
    }

    private void injectNfcBaseActivity(NfcBaseActivity instance, FirmwareUpdateController firmwareUpdateController) {
        injectNfcActivity(instance);
        ActivityMembersInjector.injectPermissionRequester(instance, converterConnectionManagerProvider.get());
        ActivityMembersInjector.injectConnection(instance, bluetoothConverterConnectionProvider.get());
        ActivityMembersInjector.injectFirmwareUpdateController(instance, firmwareUpdateController);
        ActivityMembersInjector.injectScanner(instance, bleRequirementsCheckerProvider.get());
        ActivityMembersInjector.injectSettingsStore(instance, cloudStateUiHandlerProvider.get());
        ActivityMembersInjector.injectConverterInfo(instance, nfcConnectionProvider.get());
        ActivityMembersInjector.injectProfileManager(instance, deviceProfileLoaderProvider.get());
        ActivityMembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
        ActivityMembersInjector.injectWarnings(instance, compatibilityNoticeProvider.get());
        ActivityMembersInjector.injectNfcSettings(instance, vibrationTaskProvider.get());
        ActivityMembersInjector.injectVibrator(instance, vibratorProvider.get());
    }

    private void injectBaseConfigurationActivity(BaseConfigurationActivity instance, FirmwareUpdateController firmwareUpdateController, Provider<ConfigurationUi> configurationUiProvider) {
        injectNfcBaseActivity(instance, firmwareUpdateController);
        BaseConfigurationActivityInjector.injectModelProvider(instance, DoubleCheck.lazy(configurationUiProvider));
    }

    private void injectDeviceConfigActivity(DeviceConfigActivity instance, FirmwareUpdateController firmwareUpdateController, Provider<ConfigurationUi> configurationUiProvider) {
        injectBaseConfigurationActivity(instance, firmwareUpdateController, configurationUiProvider);
        DeviceConfigActivityInjector.injectProfileFactory(instance, deviceProfileLoaderProvider.get());
        DeviceConfigActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
        DeviceConfigActivityInjector.injectCloudRequestFactory(instance, cloudRequestFactoryProvider.get());
    }

    private void injectScanActivityMembers(ScanActivity instance) {
        ScanActivityInjector.injectNfcReader(instance, profiledReadConfigurationTaskProvider.get());
        ScanActivityInjector.injectDeviceProfileFactory(instance, deviceProfileLoaderProvider.get());
        ScanActivityInjector.injectConfigurationFactory(instance, configurationFactoryProvider.get());
    }

    private void injectActivityHost(ActivityHost instance) {
        ActivityHostMembersInjector.injectLogoutHelper(instance, cloudLogoutHelperProvider.get());
    }

    // One injector factory per activity, as the subcomponents declare them.

    private final class SplashScreenSubcomponentFactory implements SplashScreenSubcomponent.Builder {
        @Override
        public SplashScreenSubcomponent create(SplashScreenActivity activity) {
            return instance -> {
                SplashScreenActivityMembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                SplashScreenActivityMembersInjector.injectProfileFactory(instance, deviceProfileLoaderProvider.get());
            };
        }
    }

    private final class SettingsSubcomponentFactory implements SettingsSubcomponent.Builder {
        @Override
        public SettingsSubcomponent create(SettingsActivity activity) {
            return instance -> {
                SettingsActivity_MembersInjector.injectAdvisor(instance, appVersionProvider.get());
                SettingsActivity_MembersInjector.injectApplicationPreferences(instance, applicationPreferencesProvider.get());
                SettingsActivity_MembersInjector.injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
                SettingsActivity_MembersInjector.injectCloudLogoutHandler(instance, cloudLogoutHelperProvider.get());
                SettingsActivity_MembersInjector.injectDebugPermissionChecker(instance, directoryPermissionManagerProvider.get());
                SettingsActivity_MembersInjector.injectDeviceProfileFactory(instance, deviceProfileLoaderProvider.get());
                SettingsActivity_MembersInjector.injectPersistenceFacade(instance, cloudRequestRepositoryProvider.get());
                SettingsActivity_MembersInjector.injectReportHandler(instance, reportServiceProvider.get());
                SettingsActivity_MembersInjector.injectSettingHandler(instance, settingsFlagsProvider.get());
            };
        }
    }

    private final class ShowLogSubcomponentFactory implements ShowLogSubcomponent.Builder {
        @Override
        public ShowLogSubcomponent create(ShowLogActivity activity) {
            return instance -> {
                injectBaseActionBarActivity(instance);
                ShowLogActivity_MembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                ShowLogActivity_MembersInjector.injectSafTools(instance, safToolsProvider.get());
            };
        }
    }

    private final class ReleaseCodeSettingsSubcomponentFactory implements ReleaseCodeSettingsSubcomponent.Builder {
        @Override
        public ReleaseCodeSettingsSubcomponent create(ReleaseCodeSettingsActivity activity) {
            return instance -> {
                ReleaseCodeSettingsInjector.injectInputMethodManager(instance, inputMethodManagerProvider.get());
                ReleaseCodeSettingsInjector.injectClipboardManager(instance, clipboardManagerProvider.get());
                ReleaseCodeSettingsInjector.injectViewModel(instance, releaseCodeListAdapterProvider.get());
                ReleaseCodeSettingsInjector.injectPreferences(instance, applicationPreferencesProvider.get());
            };
        }
    }

    private final class RequestDebugPermissionsSubcomponentFactory implements RequestDebugPermissionsSubcomponent.Builder {
        @Override
        public RequestDebugPermissionsSubcomponent create(RequestDebugPermissionsActivity activity) {
            return instance -> RequestDebugPermissionsInjector.injectPreferences(instance, applicationPreferencesProvider.get());
        }
    }

    private final class ConnectionSettingsSubcomponentFactory implements ConnectionSettingsSubcomponent.Builder {
        @Override
        public ConnectionSettingsSubcomponent create(ConnectionSettingsActivity activity) {
            return instance -> {
                ConnectionSettingsActivityMembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                ConnectionSettingsActivityMembersInjector.injectConnectionManager(instance, bluetoothConverterConnectionProvider.get());
                ConnectionSettingsActivityMembersInjector.injectConnectionHelper(instance, bleRequirementsCheckerProvider.get());
                ConnectionSettingsActivityMembersInjector.injectConnectionListener(instance, converterConnectionManagerProvider.get());
                ConnectionSettingsActivityMembersInjector.injectHandler(instance, handlerProvider.get());
            };
        }
    }

    private final class CloudLoginSubcomponentFactory implements CloudLoginSubcomponent.Builder {
        @Override
        public CloudLoginSubcomponent create(CloudLoginActivity activity) {
            return instance -> {
                CloudLoginActivityInjector.injectBackgroundUserSyncScheduler(instance, backgroundUserSyncSchedulerProvider.get());
                CloudLoginActivityInjector.injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
                CloudLoginActivityInjector.injectEventBus(instance, busProvider.get());
                CloudLoginActivityInjector.injectCloudLoginView(instance, cloudLoginViewProvider.get());
                CloudLoginActivityInjector.injectNetworkStateProvider(instance, networkStateProvider.get());
            };
        }
    }

    private final class ConfigurationSubcomponentFactory implements ConfigurationSubcomponent.Builder {
        @Override
        public ConfigurationSubcomponent create(ConfigurationActivity activity) {
            ConfigurationModule module = new ConfigurationModule();
            Provider<ConfigurationUi> configurationUiProvider = ConfigurationUiFactory.create(module, InstanceFactory.create(activity), uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            return instance -> {
                injectNfcActivity(instance);
                ConfigurationActivity_MembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                ConfigurationActivity_MembersInjector.injectConfigurableMenuHelper(instance, new ConfigurationModuleProvideProfileFactory(module, deviceProfileLoaderProvider).get());
                ConfigurationActivity_MembersInjector.injectInputMethodManager(instance, inputMethodManagerProvider.get());
                ConfigurationActivity_MembersInjector.injectConfigurationExporter(instance, configurationExporterProvider.get());
                ConfigurationActivity_MembersInjector.injectModelProvider(instance, DoubleCheck.lazy(configurationUiProvider));
            };
        }
    }

    private final class ScanSubcomponentFactory implements ScanSubcomponent.Builder {
        @Override
        public ScanSubcomponent create(ScanActivity activity) {
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ScanHelperFactory(new ScanModule(), InstanceFactory.create(activity), bluetoothConverterConnectionProvider, uiExecutorProvider);
            return instance -> {
                injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
                injectScanActivityMembers(instance);
            };
        }
    }

    private final class AssistantScanSubcomponentFactory implements AssistantScanSubcomponent.Builder {
        @Override
        public AssistantScanSubcomponent create(AssistantScanActivity activity) {
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new AssistantScanPresenterFactory(new AssistantScanModule(), InstanceFactory.create(activity), bluetoothConverterConnectionProvider, uiExecutorProvider);
            return instance -> {
                injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
                injectScanActivityMembers(instance);
                AssistantScanActivityInjector.injectCloudApi(instance, cloudRequestFactoryProvider.get());
                AssistantScanActivityInjector.injectProfileStore(instance, configurationListenerProvider.get());
                AssistantScanActivityInjector.injectDeviceLookup(instance, mainMenuControllerProvider.get());
                AssistantScanActivityInjector.injectCloudSync(instance, cloudLogoutHelperProvider.get());
            };
        }
    }

    private final class AssistantTransmitSubcomponentFactory implements AssistantTransmitSubcomponent.Builder {
        @Override
        public AssistantTransmitSubcomponent create(AssistantTransmitActivity activity) {
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new AssistantTransmitPresenterFactory(new AssistantTransmitModule(), InstanceFactory.create(activity), bluetoothConverterConnectionProvider, uiExecutorProvider);
            return instance -> {
                injectNfcBaseActivity(instance, firmwareUpdateControllerProvider.get());
                TransmitActivityInjector.injectWriter(instance, writeConfigurationTaskProvider.get());
                AssistantTransmitActivityInjector.injectDependency(instance, cloudRequestFactoryProvider.get());
            };
        }
    }

    private final class CalibrationActivitySubcomponentFactory implements CalibrationActivitySubcomponent.Builder {
        @Override
        public CalibrationActivitySubcomponent create(CalibrationActivity activity) {
            CalibrationModule module = new CalibrationModule();
            Provider<CalibrationActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new CalibrationHelperFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = CalibrationConfigurationFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            return instance -> {
                injectBaseConfigurationActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                CalibrationActivityMembersInjector.injectAnalyticsLogger(instance, assistantEventLogEventHandlerProvider.get());
                CalibrationActivityMembersInjector.injectDeviceController(instance, calibrationPresenterProvider.get());
                CalibrationActivityMembersInjector.injectCloudSyncService(instance, cloudRequestFactoryProvider.get());
                CalibrationActivityMembersInjector.injectProfileResolver(instance, deviceProfileLoaderProvider.get());
            };
        }
    }

    private final class TrendingSubcomponentFactory implements TrendingSubcomponent.Builder {
        @Override
        public TrendingSubcomponent create(TrendingActivity activity) {
            TrendingModule module = new TrendingModule();
            Provider<TrendingActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new TrendingModuleProvideHandlerFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = TrendingModuleProvideConfigurationUiFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            return instance -> {
                injectBaseConfigurationActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                TrendingActivityMembersInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                TrendingActivityMembersInjector.injectAnalytics(instance, assistantEventLogEventHandlerProvider.get());
                TrendingActivityMembersInjector.injectProfileRepository(instance, deviceProfileLoaderProvider.get());
                TrendingActivityMembersInjector.injectSettings(instance, TrendingPresenterFactory.proxyProvideTrendingPresenter(module, cyclicConfigurationUpdaterProvider.get(), displayValueConverterProvider.get(), configurationFactoryProvider.get()));
            };
        }
    }

    private final class ConfigurableWorkflowSubcomponentFactory implements ConfigurableWorkflowSubcomponent.Builder {
        @Override
        public ConfigurableWorkflowSubcomponent create(ConfigurableWorkflowActivity activity) {
            ConfigurableWorkflowModule module = new ConfigurableWorkflowModule();
            Provider<ConfigurableWorkflowActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ConfigurableWorkflowModuleProvideHandlerFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = ConfigurableWorkflowModuleProvideConfigurationUiFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            Provider<ConfigurableWorkflowController> controllerProvider = new ConfigurableWorkflowModuleProvideWorkflowFactory(module, activityProvider, networkStateProvider, cyclicConfigurationUpdaterProvider, cloudConnectorFactoryProvider, assistantEventLogEventHandlerProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                ConfigurableWorkflowInjector.injectPresenter(instance, busProvider.get());
                ConfigurableWorkflowInjector.injectController(instance, controllerProvider.get());
            };
        }
    }

    private final class ResetAndRestartSubcomponentFactory implements ResetAndRestartSubcomponent.Builder {
        @Override
        public ResetAndRestartSubcomponent create(ResetAndRestartActivity activity) {
            ResetAndRestartModule module = new ResetAndRestartModule();
            Provider<ResetAndRestartActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ResetAndRestartHelperFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = ResetAndRestartConfigurationFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            Provider<ResetAndRestartController> controllerProvider = new ResetAndRestartControllerFactory(module, activityProvider, networkStateProvider, cloudConnectorFactoryProvider, cyclicConfigurationUpdaterProvider, assistantEventLogEventHandlerProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                ResetAndRestartInjector.injectController(instance, controllerProvider.get());
            };
        }
    }

    private final class ShowReportsSubcomponentFactory implements ShowReportsSubcomponent.Builder {
        @Override
        public ShowReportsSubcomponent create(ShowReportsActivity activity) {
            ReportsModule module = new ReportsModule();
            Provider<ShowReportsActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new ReportsModuleProvideHandlerFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = ReportsModuleProvideConfigurationUiFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            Provider<ShowReportsController> controllerProvider = new ReportsModuleProvideReportsFactory(module, activityProvider, networkStateProvider, cloudConnectorFactoryProvider, coroutineContextProvider, reportServiceProvider, assistantEventLogEventHandlerProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                ShowReportsActivityInjector.injectEventBus(instance, busProvider.get());
                ShowReportsActivityInjector.injectDeviceProfileLoader(instance, deviceProfileLoaderProvider.get());
                ShowReportsActivityInjector.injectController(instance, controllerProvider.get());
            };
        }
    }

    private final class DigitalOwnershipWorkflowSubcomponentFactory implements DigitalOwnershipWorkflowSubcomponent.Builder {
        @Override
        public DigitalOwnershipWorkflowSubcomponent create(DigitalOwnershipWorkflowActivity activity) {
            ActivityUiModule module = new ActivityUiModule();
            Provider<ConfigurationUi> configurationUiProvider = DigitalOwnershipUiFactory.create(module, InstanceFactory.create(activity), uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, WorkflowControllerFactory.proxyProvideWorkflowController(module, activity, bluetoothConverterConnectionProvider.get(), uiExecutorProvider.get()), configurationUiProvider);
                DigitalOwnershipWorkflowActivityInjector.injectEventBus(instance, busProvider.get());
                DigitalOwnershipWorkflowActivityInjector.injectController(instance, DigitalOwnershipWorkflowFactory.proxyProvideDigitalOwnershipWorkflow(module, activity, networkStateProvider.get(), cloudConnectorFactoryProvider.get(), readConfigurationTaskProvider.get(), coroutineContextProvider.get(), assistantEventLogEventHandlerProvider.get()));
                DigitalOwnershipWorkflowActivityInjector.injectJavaScriptExecutor(instance, javaScriptExecutorProvider.get());
                DigitalOwnershipWorkflowActivityInjector.injectPropertyValueCollector(instance, propertyValueCollectorProvider.get());
            };
        }
    }

    private final class MidActivationSubcomponentFactory implements MidActivationSubcomponent.Builder {
        @Override
        public MidActivationSubcomponent create(MidActivationActivity activity) {
            MidActivationModule module = new MidActivationModule();
            Provider<ConfigurationUi> configurationUiProvider = MidUiFactory.create(module, InstanceFactory.create(activity), uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, MidWorkflowControllerFactory.proxyProvideWorkflowController(module, activity, bluetoothConverterConnectionProvider.get(), uiExecutorProvider.get()), configurationUiProvider);
                injectActivityHost(instance);
                MidActivationActivity_MembersInjector.injectController(instance, MidActivationPresenterFactory.proxyProvideMidActivationPresenter(module, activity, networkStateProvider.get(), cloudConnectorFactoryProvider.get(), cloudReportApiProvider.get(), coroutineContextProvider.get(), cyclicConfigurationUpdaterProvider.get(), readConfigurationTaskProvider.get(), busProvider.get(), assistantEventLogEventHandlerProvider.get()));
            };
        }
    }

    private final class MidReportSubcomponentFactory implements MidReportSubcomponent.Builder {
        @Override
        public MidReportSubcomponent create(MidReportActivity activity) {
            MidReportModule module = new MidReportModule();
            Provider<MidReportActivity> activityProvider = InstanceFactory.create(activity);
            Provider<FirmwareUpdateController> firmwareUpdateControllerProvider = new MidReportHelperFactory(module, activityProvider, bluetoothConverterConnectionProvider, uiExecutorProvider);
            Provider<ConfigurationUi> configurationUiProvider = MidReportConfigurationFactory.create(module, activityProvider, uiConfigurationProvider, displayParameterTranslatorProvider, applicationPreferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchDelegateRegistryProvider);
            Provider<MidReportController> controllerProvider = new MidReportServiceFactory(module, activityProvider, networkStateProvider, cloudConnectorFactoryProvider, cloudReportApiProvider, coroutineContextProvider, reportServiceProvider, busProvider, assistantEventLogEventHandlerProvider);
            return instance -> {
                injectDeviceConfigActivity(instance, firmwareUpdateControllerProvider.get(), configurationUiProvider);
                injectActivityHost(instance);
                MidReportActivityInjector.injectMidController(instance, controllerProvider.get());
            };
        }
    }

    private final class DirectoryContentProviderComponentFactory implements DirectoryContentProviderComponent.Builder {
        @Override
        public DirectoryContentProviderComponent create(EvvarixDirectoryContentProvider contentProvider) {
            return instance -> {
                DirectoryContentProviderInjector.injectSafTools(instance, safToolsProvider.get());
                DirectoryContentProviderInjector.injectProfile(instance, profileSettingsProvider.get());
            };
        }
    }

    private static final class Builder implements MainComponent.Builder {
        private Application application;

        @Override
        public Builder application(Application app) {
            this.application = Preconditions.checkNotNull(app);
            return this;
        }

        @Override
        public MainComponent build() {
            Preconditions.checkBuilderRequirement(application, Application.class);
            return new DaggerMainComponent(application);
        }
    }
}
