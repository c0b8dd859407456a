/*
 * Application-level access to the dependency component, together with the step that builds it.
 */
package ch.evvarix.nfcapp.application;

import ch.evvarix.nfcapp.di.ConfigReceiverProvider;
import ch.evvarix.nfcapp.di.api.AppComponent;

public interface ApplicationComponent extends ConfigReceiverProvider {
    AppComponent getComponent();

    void initComponent();
}
