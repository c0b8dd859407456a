/*
 * Applies the result of a configuration edit screen to a ConfigurationUi. handleActivityResult
 * acts only for request code 12, result code 1 and a non-null Intent. It rebuilds a configuration
 * from the updatedConfig bundle, collects properties from the device profile of the UI's initial
 * configuration, and passes both to setConfigurations. The overwriteEdited extra, false when
 * absent, decides which properties are collected. Callers reach the handler through the single
 * static Companion instance.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigurationResultHandler {
    private final static int RESULT_CONFIGURATION_EXIT = 1;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final int REQUEST_EDIT_CONFIG = 12;

        private Companion() {
        }

        @JvmStatic
        public final void handleActivityResult(Activity activity, ConfigurationUi uiHelper, int requestCode, int resultCode, Intent data) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(uiHelper, "ui");

            if (requestCode == REQUEST_EDIT_CONFIG && resultCode == RESULT_CONFIGURATION_EXIT && data != null) {
                Bundle updatedConfig = data.getBundleExtra("updatedConfig");
                final boolean isExpertMode = data.getBooleanExtra("overwriteEdited", false);
                // Without an updatedConfig bundle the UI is left unchanged.
                if (updatedConfig != null) {
                    ConfigurationImpl configuration = (ConfigurationImpl) BundleData.fromBundle(updatedConfig, activity);
                    DeviceProfile deviceProfile = uiHelper.getInitialConfiguration().getDeviceProfile();
                    final boolean expertMode = isExpertMode;
                    Iterable properties = deviceProfile.getProperties();
                    Collection filteredList = new ArrayList();
                    for (Object element : properties) {
                        DeviceProperty property = (DeviceProperty) element;
                        // With the flag set, every profile property is kept; otherwise only
                        // properties the UI filter reports as not visible. Example: properties A
                        // (visible) and B (hidden) with the flag false give a list holding only B.
                        if (expertMode || !uiHelper.getFilter().isPropertyVisible(property)) {
                            filteredList.add(element);
                        }
                    }

                    // ALL_PROPERTIES goes in as the configuration filter, and the collected list,
                    // wrapped in ConfigurationPropertyFilter, goes in as the second filter.
                    uiHelper.setConfigurations(configuration, DevicePropertyFilter.ALL_PROPERTIES, new ConfigurationPropertyFilter((List) filteredList));
                }
            }
        }
    }
}
