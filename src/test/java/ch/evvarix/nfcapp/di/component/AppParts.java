/*
 * Gives tests the instances the running app uses, by reading Provider fields of the
 * DaggerMainComponent behind the Robolectric application. Each accessor casts the application to
 * EvvarixAssistantApplication and its getReceiver() result to DaggerMainComponent, so these
 * helpers work only when the runner starts that application class.
 */
package ch.evvarix.nfcapp.di.component;

import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;

/**
 * The singletons of the running app's component (DaggerMainComponent), for tests that go
 * through the app as it starts.
 */
public final class AppParts {

    /**
     * Holds only static accessors, so it is never instantiated.
     */
    private AppParts() {
    }

    /**
     * The component is looked up on every call, so each accessor reaches the current test's
     * application.
     */
    private static DaggerMainComponent component() {
        return (DaggerMainComponent) ((EvvarixAssistantApplication) RuntimeEnvironment.getApplication()).getReceiver();
    }

    public static ApplicationPreferences applicationPreferences() {
        return component().applicationPreferencesProvider.get();
    }

    public static BluetoothConverterConnection bluetoothConverterConnection() {
        return component().bluetoothConverterConnectionProvider.get();
    }

    public static DeviceComImpl deviceCom() {
        return component().deviceComImplProvider.get();
    }

    public static DeviceProfileLoader deviceProfileLoader() {
        return component().deviceProfileLoaderProvider.get();
    }

    public static ProfileValidationService profileValidationService() {
        return component().profileValidationServiceProvider.get();
    }

    public static CloudConnectorFactory cloudConnectorFactory() {
        return component().cloudConnectorFactoryProvider.get();
    }

    public static ReportService reportService() {
        return component().reportServiceProvider.get();
    }
}
