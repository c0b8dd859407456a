/*
 * Checks that every activity the manifest declares can be created and injected under the started
 * app. Intents with the extras an activity needs are built from a simulated configuration; all
 * other activities get an empty intent. The set of injectable types is read from the Provider
 * fields of the component and ActivityBindings. Each activity is then created; a failure is
 * recorded when an exception traces back to injection, or when a field of a bound type stays null.
 * All failures are collected and reported together in one assertion.
 */
package ch.evvarix.nfcapp.di.component;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowLauncher;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowNavigator;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationNavigator;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartLauncher;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.RestartAction;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;

/**
 * Every activity the manifest declares is created under the started app, from the intent the app
 * sends it, and injected through the app's wiring: injection throws nothing, and every field of
 * the activity whose type the component binds is set. (Screens whose later set-up needs sections
 * the shipped profile lacks may stop after that; their own tests cover them.)
 */
@RunWith(ManifestAppTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyManifestActivityIsCreatedAndInjected() throws Exception {
        EvvarixAssistantApplication app = (EvvarixAssistantApplication) RuntimeEnvironment.getApplication();
        DaggerMainComponent component = (DaggerMainComponent) app.getReceiver();
        // the simulated scan of the shipped profile's device version, as the app's simulation mode makes it
        Configuration configuration = component.configurationFactoryProvider.get()
                .createSimulatedConfiguration(new HexTriplet(0, 0x04, 0x610000), EnumSet.of(FakeScanOption.POWERED));
        // Keys are activity class names; four are written as strings and the others come from the
        // classes. Manifest activities without a key fall back to an empty intent.
        Map<String, Intent> intents = new HashMap<>();
        intents.put(ConfigurationActivity.class.getName(), ConfigurationActivity.createIntent(app, configuration));
        intents.put(CalibrationActivity.class.getName(), CalibrationActivity.createIntent(app, configuration, configuration));
        intents.put("ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity", DigitalOwnershipWorkflowLauncher.createIntent(app, configuration));
        intents.put("ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity", ConfigurableWorkflowNavigator.createIntent(app, configuration, "workflow"));
        intents.put("ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity", MidActivationNavigator.createIntent(app, configuration));
        intents.put("ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity", ResetAndRestartLauncher.createIntent(app, configuration, RestartAction.RESTART));
        intents.put(TrendingActivity.class.getName(), new Intent().putExtra("deviceConfiguration", configuration.toBundle()).putExtra("displayParameterName", "x"));
        intents.put(ShowLogActivity.class.getName(), new Intent().putExtra("logFileType", "ERROR"));

        Set<Class<?>> boundTypes = boundTypes(DaggerMainComponent.class, ActivityBindings.class);
        // Activities are read from the package info, so each manifest entry is visited exactly
        // once.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = intents.containsKey(info.name) ? intents.get(info.name) : new Intent();
            // setClassName points the intent at this activity, because the shared intents carry no
            // target of their own.
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent.setClassName(app, info.name));
            // The instance is taken before create so its fields can still be inspected when create
            // throws.
            Activity activity = controller.get();
            try {
                controller.create();
            } catch (Throwable e) {
                // Only exceptions whose trace goes through injection code count; other set-up
                // failures are ignored.
                if (thrownByInjection(e)) {
                    failures.add(info.name + ": " + rootCause(e));
                }
            }
            // Walks up the class hierarchy while the class name starts with "ch.", so framework
            // superclasses are not inspected.
            for (Class<?> c = type; c != null && c.getName().startsWith("ch."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    // A field counts when it is non-static and its exact type is a bound type or
                    // dagger.Lazy. Fields of a supertype of a bound type are not matched.
                    if (!Modifier.isStatic(field.getModifiers()) && (boundTypes.contains(field.getType()) || field.getType() == dagger.Lazy.class)
                            && field.get(activity) == null) {
                        failures.add(info.name + ": " + c.getSimpleName() + "." + field.getName() + " not injected");
                    }
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Collects the type argument of each Provider field. For example,
     * Provider<ApplicationPreferences> adds ApplicationPreferences, while Provider<List<X>> adds
     * nothing because its argument is not a plain Class; raw Provider fields are skipped too.
     */
    private static Set<Class<?>> boundTypes(Class<?>... holders) {
        Set<Class<?>> types = new HashSet<>();
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                if (field.getType() == javax.inject.Provider.class && field.getGenericType() instanceof ParameterizedType) {
                    java.lang.reflect.Type bound = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    if (bound instanceof Class) {
                        types.add((Class<?>) bound);
                    }
                }
            }
        }
        return types;
    }

    /**
     * Scans every frame of every throwable in the cause chain. Because && binds tighter than ||,
     * any dagger. frame matches, while a frame from the app's di package matches only when it is
     * not this test class.
     */
    private static boolean thrownByInjection(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                String name = frame.getClassName();
                if (name.startsWith("dagger.") || name.startsWith("ch.evvarix.nfcapp.di") && !name.startsWith(ManifestActivitiesTest.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows getCause to the deepest throwable and reports it with its top stack frame, or "?"
     * when it has no stack trace.
     */
    private static String rootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e + " at " + (e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "?");
    }
}
