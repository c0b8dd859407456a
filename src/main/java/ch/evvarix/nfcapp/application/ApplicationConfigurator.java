/*
 * A startup step that configures app-wide state from a Context.
 */
package ch.evvarix.nfcapp.application;

import android.content.Context;

public interface ApplicationConfigurator {
    void configure(Context context);
}
