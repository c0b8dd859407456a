package ch.evvarix.nfcapp.di.application;

import android.app.Application;

import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.di.component.AppComponent;

public interface ApplicationComponent extends AppComponent {

    void injectApplication(EvvarixAssistantApplication application);

    void injectConfigurator(ApplicationConfiguratorImpl applicationConfigurator);

    /**
     * bindApplication returns the builder for chaining, and build then yields the component that
     * injects the application and the configurator.
     */
    interface Builder {

        Builder bindApplication(Application app);

        ApplicationComponent build();
    }
}
