/*
 * Table from AppSupportedReportType ordinal to a fixed case number: commissioning 1, calibration
 * 2, MID 3, and any other constant stays 0. The array is sized from values(), so every constant
 * has a slot.
 */
package ch.evvarix.nfcapp.ui.activities.reports.states;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;

public final class ReportSwitchMaps {
    public static final int[] $SwitchMap$ch$evvarix$nfcapp$cloud$AppSupportedReportType = new int[AppSupportedReportType.values().length];

    static {
        $SwitchMap$ch$evvarix$nfcapp$cloud$AppSupportedReportType[AppSupportedReportType.COMMISSIONING_REPORT.ordinal()] = 1;
        $SwitchMap$ch$evvarix$nfcapp$cloud$AppSupportedReportType[AppSupportedReportType.CALIBRATION_REPORT.ordinal()] = 2;
        $SwitchMap$ch$evvarix$nfcapp$cloud$AppSupportedReportType[AppSupportedReportType.MID_REPORT.ordinal()] = 3;
    }
}
