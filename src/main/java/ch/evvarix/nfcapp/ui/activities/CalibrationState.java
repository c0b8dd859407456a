/*
 * Calibration phases used as DeviceStatus values: three working phases and two error states. Each
 * status query is answered by set membership, the constant name prefix, an identity check, or
 * delegation to DefaultCapabilityChecks.
 */
package ch.evvarix.nfcapp.ui.activities;

import java.util.EnumSet;

public enum CalibrationState implements DeviceStatus {
    PREPARING_FOR_CALIBRATION,
    RUNNING_CALIBRATION,
    REVIEWING_CALIBRATION_RESULTS,
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE;


    private static final EnumSet<CalibrationState> runningStates = EnumSet.of(RUNNING_CALIBRATION);
    private static final EnumSet<CalibrationState> pendingStates = EnumSet.of(PREPARING_FOR_CALIBRATION, REVIEWING_CALIBRATION_RESULTS);

    @Override
    public boolean isConnected() {
        // True for RUNNING_CALIBRATION and both ERROR constants; false for the two pending phases.
        return isSupported() || isPowerOn();
    }

    @Override
    public boolean isPowerOn() {
        // True only for constants whose names begin with ERROR, so renaming a constant changes
        // this result.
        return name().startsWith("ERROR");
    }

    @Override
    public boolean isSupported() {
        return runningStates.contains(this);
    }

    @Override
    public boolean isEnabled() {
        return DefaultCapabilityChecks.isNeverConnected(this);
    }

    @Override
    public boolean isError() {
        return DefaultCapabilityChecks.isNeverReady(this);
    }

    @Override
    public boolean isReady() {
        return pendingStates.contains(this);
    }

    @Override
    public boolean isLocked() {
        // Lists the same two constants that isPowerOn matches by name prefix.
        return this == ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE || this == ERROR_INITIAL_CONFIGURATION_NOT_POWERED;
    }


}
