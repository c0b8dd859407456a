/*
 * Contract for cloud report work: generating a report (returned as a String), generating a
 * commissioning report (as a File), loading one report as a File and listing report descriptors.
 * It also covers session refresh, disconnecting, and clearing cached and local reports.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface CloudReportApi {

    String generateReport(GenerateReportRequest request);
    File generateCommissioningReport(CommissioningGenerateReportRequest request);
    File loadReport(LoadReportRequest request) throws IOException;
    List<ReportDescriptor> getReportsList(GetReportsListRequest request);

    void refreshSession();
    void disconnect();

    void clearReportCache();
    void clearLocalReports();

}
