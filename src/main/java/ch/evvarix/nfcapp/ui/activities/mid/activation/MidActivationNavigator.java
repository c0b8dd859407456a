/*
 * Builds the intent that opens MidActivationActivity with a configuration bundle and starts that
 * activity for a result.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class MidActivationNavigator {

    public static final Intent createIntent(Context context, Configuration configuration) {
        Intent className = new Intent().setClassName(context.getApplicationContext(), MidActivationActivity.class.getName());

        // The configuration travels as a Bundle under the "deviceConfiguration" key, so the
        // receiving side must read that same key.
        className.putExtra("deviceConfiguration", configuration.toBundle());

        return className;
    }

    public static final void startForResult(Activity activity, Configuration config) {
        // Any activity this one started earlier with request code 12 is finished first, so
        // repeated calls replace the activation screen rather than stack it; the result comes back
        // under the same code 12.
        activity.finishActivity(12);
        activity.startActivityForResult(createIntent(activity, config), 12);
    }

}
