package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;

/**
 * The reports the app can show; a MID report belongs to the MID sensor behind the device.
 */
public enum AppSupportedReportType {
    COMMISSIONING_REPORT(null),
    CALIBRATION_REPORT(null),
    MID_REPORT(BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR);

    private final BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType;

    AppSupportedReportType(BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType) {
        this.slaveType = slaveType;
    }

    public BrokeredSlaveDescriptionFactoryImpl.SlaveType getSlaveType() {
        return slaveType;
    }
}
