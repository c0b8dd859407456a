package ch.evvarix.nfcapp.application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner that also creates the manifest's content providers before the Application,
 * as Android does. androidx.startup's InitializationProvider then initialises WorkManager before
 * EvvarixAssistantApplication.onCreate asks for it.
 */
public class ManifestAppTestRunner extends RobolectricTestRunner {

    /** The app starts on a device with Bluetooth LE, as the converter needs. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
    public @interface BleDevice {
    }

    public ManifestAppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The environment lives in the sandbox's class loader, so its setter is reached by name.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Each test starts the app as a new process would: the directory provider keeps its
        // authority in static state, which may be set only once per process.
        Field uriBase = sandbox.getRobolectricClassLoader()
                .loadClass("ch.ergon.android.util.saf.EvvarixDirectoryContentProvider").getDeclaredField("uriBase");
        uriBase.setAccessible(true);
        uriBase.set(null, null);
        // WorkManager, too, keeps its instance (and with it the first test's application) in static state,
        // and androidx.startup the initializers it has run.
        Field startup = sandbox.getRobolectricClassLoader().loadClass("androidx.startup.AppInitializer").getDeclaredField("sInstance");
        startup.setAccessible(true);
        startup.set(null, null);
        Class<?> workManager = sandbox.getRobolectricClassLoader().loadClass("androidx.work.impl.WorkManagerImpl");
        for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = workManager.getDeclaredField(instance);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The gateway library's central outlives the app; the new app's converter connection
        // registers its callbacks on it, the earlier apps' ones are dropped.
        Class<?> central = sandbox.getRobolectricClassLoader().loadClass("at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl");
        Object centralInstance = central.getMethod("getInstance").invoke(null);
        for (String callbacks : new String[]{"connectionCallbacks", "communicationCallbacks"}) {
            Field list = central.getDeclaredField(callbacks);
            list.setAccessible(true);
            ((java.util.List<?>) list.get(centralInstance)).clear();
        }
        // DBFlow keeps the databases it opened, which lie in the earlier test's data folder.
        sandbox.getRobolectricClassLoader().loadClass("com.raizlabs.android.dbflow.config.FlowManager").getMethod("destroy").invoke(null);
        // FileProvider keeps the paths of its authority, which lie in each test's own data folder.
        Field pathCache = sandbox.getRobolectricClassLoader().loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((java.util.Map<?, ?>) pathCache.get(null)).clear();
        // Stand-in NFC devices of earlier tests are no longer presented as tags.
        Field tags = sandbox.getRobolectricClassLoader().loadClass("standin.nfc.StandInTags").getDeclaredField("DEVICES");
        tags.setAccessible(true);
        ((java.util.Map<?, ?>) tags.get(null)).clear();
        if (getTestClass().getJavaClass().isAnnotationPresent(BleDevice.class)) {
            Field features = sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowPackageManager").getDeclaredField("systemFeatureList");
            features.setAccessible(true);
            ((java.util.Map<String, Boolean>) features.get(null)).put("android.hardware.bluetooth_le", true);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
