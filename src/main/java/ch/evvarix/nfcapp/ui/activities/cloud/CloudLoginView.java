package ch.evvarix.nfcapp.ui.activities.cloud;

/**
 * Every method takes the activity it acts on instead of the view holding one.
 */
public interface CloudLoginView {

    /** Show login form */
    void showLoginForm(final CloudLoginActivity activity);

    /** Show error in login form */
    void showLoginError(final CloudLoginActivity activity);

    /** Get progress state */
    int getProgressState();

    /** Hide login form */
    void hideLoginForm(final CloudLoginActivity activity);
}
