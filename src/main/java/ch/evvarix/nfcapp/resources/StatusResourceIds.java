/*
 * Maps each of the five screen layouts to the drawable resource id of its icon, as int constants
 * read from R. The class cannot be instantiated.
 */
package ch.evvarix.nfcapp.resources;

import de.trox.flowcheck.R;

/**
 * Icons of the screen layouts.
 */
public final class StatusResourceIds {
    public static final int iconMain = R.drawable.ic_screen_main;
    public static final int iconConfiguration = R.drawable.ic_screen_configuration;
    public static final int iconDiagnosis = R.drawable.ic_screen_diagnosis;
    public static final int iconAdvancedOperations = R.drawable.ic_screen_advanced_operations;
    public static final int iconDeviceValues = R.drawable.ic_screen_device_values;

    private StatusResourceIds() {
    }
}
