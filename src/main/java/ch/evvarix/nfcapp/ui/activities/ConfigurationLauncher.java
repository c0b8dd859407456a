/*
 * Opens ConfigurationActivity from any activity, putting the configuration as a bundle under the
 * data extra and setting configurableOption to true; null arguments are rejected before the intent
 * is built.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigurationLauncher
{
    public static final void startConfiguration(Activity activity, Configuration initialConfiguration) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(initialConfiguration, "configuration");

        Intent intent = new Intent(activity, ConfigurationActivity.class);
        intent.putExtra("data", initialConfiguration.toBundle());
        intent.putExtra("configurableOption", true);

        activity.startActivity(intent);
    }
}
