/*
 * Application base that builds the dependency component at startup. It then sets up logging, crash
 * handling, app configuration, converter and NFC device communication, and directory permission
 * checks, in a fixed order.
 */
package ch.evvarix.nfcapp.application;

import android.app.Application;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;
import ch.evvarix.nfcapp.devcom.impl.nfc.ActivityHandlerBinder;
import ch.evvarix.nfcapp.di.ConfigReceiver;
import ch.ergon.android.util.LogSettingsController;

public abstract class BaseApplication extends Application implements dagger.android.HasAndroidInjector, ApplicationComponent {
    /**
     * These fields are package-private so that BaseApplicationInjector can assign them, and they
     * stay null until injection runs.
     */
    dagger.android.DispatchingAndroidInjector<Object> injector;
    AssistantEventLogEventHandler analytics;
    LogSettingsController initializer;
    ConverterConnectionManager devComService;
    ActivityHandlerBinder devComRegistrar;
    DirectoryPermissionManager permissionManager;
    ApplicationConfigurator configurator;
    ApplicationPreferences preferences;

    @Override
    public ConfigReceiver getReceiver() {
        // Goes through ApplicationModule, which returns getComponent(); subclasses may override
        // this.
        return ApplicationModule.provideAppComponent(this);
    }

    @Override
    public dagger.android.AndroidInjector<Object> androidInjector() {
        return this.injector;
    }

    private void setupCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(this, this.analytics));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every step after this reads injected fields, so injection through initComponent has to
        // come first.
        initComponent();
        this.initializer.initialize();
        // Installed after logging is set up. A second call would fail, because
        // CustomUncaughtExceptionHandler rejects being stacked on another instance of its own
        // kind.
        setupCrashHandler();
        this.configurator.configure(getApplicationContext());
        // Converter connection registration is skipped when the preferences report Bluetooth as
        // unavailable.
        if (this.preferences.isBluetoothAvailable()) {
            this.devComService.register(this);
        }
        this.devComRegistrar.registerCallbacks(this);
        this.permissionManager.register(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
