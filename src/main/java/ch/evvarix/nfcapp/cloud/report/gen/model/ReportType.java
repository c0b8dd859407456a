package ch.evvarix.nfcapp.cloud.report.gen.model;

/**
 * Report types of the report API, written by name in JSON and in paths.
 */
public enum ReportType {
    MID,
    COMMISSIONING,
    CALIBRATION
}
