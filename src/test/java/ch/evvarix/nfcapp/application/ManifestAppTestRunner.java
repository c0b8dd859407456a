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

    public ManifestAppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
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
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
