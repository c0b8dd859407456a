/*
 * Opens the calibration screen for a configuration and the one read from the device, first
 * finishing any activity still running under request code 12 so that only one is open.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.model.config.Configuration;

public class CalibrationEntry {

    @Keep
    public void openCalibrationDialog(Activity activity, Configuration configuration, Configuration readConfiguration) {
        activity.finishActivity(12);
        activity.startActivityForResult(CalibrationActivity.createIntent(activity, configuration, readConfiguration), 12);
    }

}
