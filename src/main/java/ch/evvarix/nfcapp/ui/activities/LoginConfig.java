package ch.evvarix.nfcapp.ui.activities;

/**
 * Build switches of the scan and transmit screens: the dummy login menu and the forced debug menu
 * are off in this build, and the transmit screen offers no connection settings button.
 */
public final class LoginConfig {

    private LoginConfig() {
    }

    public static boolean isDummyLoginEnabled() {
        return false;
    }

    public static boolean isDebugModeEnabled() {
        return false;
    }

    /**
     * Whether the transmit screen's state page may show the connection settings button.
     */
    public static boolean initialState() {
        return false;
    }
}
