package ch.evvarix.nfcapp.di.component;

import android.app.Application;

import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.di.api.AppComponent;

public interface MainComponent extends AppComponent {

    void injectApplication(EvvarixAssistantApplication application);

    void inject(ApplicationConfiguratorImpl applicationConfigurator);

    /**
     * application returns the builder for chaining, and build then yields the component that
     * injects the application and the configurator.
     */
    interface Builder {

        Builder application(Application app);

        MainComponent build();
    }
}
