package ch.evvarix.nfcapp.cloud;

import android.app.Activity;

import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginView;

import de.trox.flowcheck.R;

/**
 * Screen transitions of the login screen: a successful login starts the user sync and closes the
 * screen, Back closes it without a result.
 */
public class CloudLoginCallbacks implements CloudLoginView {

    @Override
    public void showLoginForm(final CloudLoginActivity activity) {
        activity.startUserSync();
        activity.finish();
    }

    @Override
    public void showLoginError(final CloudLoginActivity activity) {
    }

    @Override
    public int getProgressState() {
        return R.string.login;
    }

    @Override
    public void hideLoginForm(final CloudLoginActivity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
