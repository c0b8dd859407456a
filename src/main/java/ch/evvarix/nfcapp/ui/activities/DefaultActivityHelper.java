package ch.evvarix.nfcapp.ui.activities;

/**
 * Feature switches of the settings screen. The cloud entries depend on the signed-in user of the
 * action bar handler; debug cloud login and cloud communication debugging are always offered.
 */
public class DefaultActivityHelper implements SettingsFlags {

    private final MainView mainView;

    public DefaultActivityHelper(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public boolean isCloudEnabled() {
        return mainView.isUserAuthenticated();
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }
}
