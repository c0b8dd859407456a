/*
 * Builds the intent that opens TrendingActivity for a device configuration and one display
 * parameter, and starts it for a result under request code 12 after closing any earlier one.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import kotlin.jvm.internal.Intrinsics;

public final class TrendingNavigationKt {

    public static final Intent createIntent(Context context, Configuration configuration, DisplayParameter displayParameter) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(displayParameter, "displayParameter");
        
        // The receiving activity has to read the extras under the same keys, "deviceConfiguration"
        // as a bundle and "displayParameterName" as the parameter's name.
        Intent intent = new Intent()
            .setClassName(context.getApplicationContext(), TrendingActivity.class.getName())
            .putExtra("deviceConfiguration", configuration.toBundle())
            .putExtra("displayParameterName", displayParameter.getName());
        Intrinsics.checkNotNullExpressionValue(intent, "Intent()\n            .se…E, displayParameter.name)");
        return intent;
    }

    public static final void startTrending(Activity activity, Configuration configuration, DisplayParameter displayParameter) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(displayParameter, "displayParameter");
        // finishActivity closes any activity this one started with request code 12, so repeated
        // calls leave only the newly started trending screen open.
        activity.finishActivity(12);
        activity.startActivityForResult(createIntent(activity, configuration, displayParameter), 12);
    }
}
