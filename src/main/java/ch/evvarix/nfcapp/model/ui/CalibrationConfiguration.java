/*
 * Read-only holder for calibration settings: it has getters but no setters or logic. Bean
 * validation checks the whole object through ValidCalibration and each Section through Valid, and
 * Keep stops code shrinking from removing or renaming the class.
 */
package ch.evvarix.nfcapp.model.ui;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.profile.validation.ValidCalibration;

import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

/**
 * The calibration workflow of a UI profile (YAML key calibrationConfiguration). Parameters are given
 * by name and resolved against the profile's parameters; the force-control values are names of
 * entries of parameterForceControl's enumValues.
 */
@Keep
@ValidCalibration
public class CalibrationConfiguration {
    private DisplayParameter parameterForceControl;
    private String forceControlSetValue;
    private String forceControlResetValue;
    private DisplayParameter parameterWithCheckedLowerLimit;
    private DisplayParameter parameterSampled;
    private DisplayParameter parameterWritten;
    private long continuousReadIntervalMs;
    /**
     * Unset numeric fields stay at their Java defaults, so sampleNumber and
     * continuousReadIntervalMs read 0 when they are not given.
     */
    private int sampleNumber;
    /**
     * Starts as the immutable empty list, so getSections gives an empty, unmodifiable list rather
     * than null when no sections are given.
     */
    @Valid
    private List<Section> sections = Collections.emptyList();

    public DisplayParameter getParameterForceControl() {
        return parameterForceControl;
    }

    public String getForceControlSetValue() {
        return forceControlSetValue;
    }

    public String getForceControlResetValue() {
        return forceControlResetValue;
    }

    public DisplayParameter getParameterWithCheckedLowerLimit() {
        return parameterWithCheckedLowerLimit;
    }

    public DisplayParameter getParameterSampled() {
        return parameterSampled;
    }

    public DisplayParameter getParameterWritten() {
        return parameterWritten;
    }

    public long getContinuousReadIntervalMs() {
        return continuousReadIntervalMs;
    }

    public int getSampleNumber() {
        return sampleNumber;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Section> getSections() {
        return sections;
    }
}
