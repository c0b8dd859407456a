/*
 * Concrete application that builds the MainComponent and keeps it. It serves that component both
 * as the AppComponent and as the ConfigReceiver.
 */
package ch.evvarix.nfcapp.application;

import ch.evvarix.nfcapp.di.api.AppComponent;
import ch.evvarix.nfcapp.di.component.DaggerMainComponent;
import ch.evvarix.nfcapp.di.component.MainComponent;

public class EvvarixAssistantApplication extends BaseApplication {
    private MainComponent component;

    @Override
    public void initComponent() {
        // The component is stored before injection, so getReceiver and getComponent return it both
        // during and after injectApplication.
        MainComponent build = DaggerMainComponent.injectApplicationConfigurator().application(this).build();
        this.component = build;
        build.injectApplication(this);
    }

    @Override
    public AppComponent getComponent() {
        return getReceiver();
    }

    /**
     * Replaces BaseApplication's path through ApplicationModule and returns null until
     * initComponent has run.
     */
    @Override
    public MainComponent getReceiver() {
        return this.component;
    }
}
