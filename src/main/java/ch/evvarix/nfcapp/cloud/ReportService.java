package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings.CloudEventContext;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.profile.InvalidProfileException;

import java.io.File;
import java.util.List;

/**
 * The report operations of the app: loading, listing, generating and scheduling reports, and the
 * state of the report requests still waiting in the upload queue.
 */
public interface ReportService {

    /**
     * Loads the PDF of a stored report.
     */
    CloudResult<File> createReportFile(Configuration configuration, String reportId, AppSupportedReportType reportType, CloudEventContext cloudEventContext);

    /**
     * Generates the commissioning report of the configuration.
     */
    CloudResult<File> exportReport(Configuration deviceConfiguration, CloudEventContext cloudEventContext);

    /**
     * Schedules the generation of a report through the upload queue; true when it was queued.
     */
    boolean validateTemplate(Configuration configuration, ReportTemplateData reportTemplateData, BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType) throws InvalidProfileException;

    /**
     * The error text for the pending report requests of the current user, "" when there are none.
     */
    String getStorageDirectory();

    CloudResult<List<ReportDescriptor>> loadReportsList(Configuration configuration, BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType, CloudEventContext cloudEventContext);

    /**
     * The number of pending report requests of the current user.
     */
    int getReportCount();

    default int reportCount() {
        return getReportCount();
    }

    CloudErrorInfo generateReport(Configuration configuration, ReportTemplateData reportTemplateData, BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType, CloudEventContext cloudEventContext);

    final class DefaultImpls {

        private DefaultImpls() {
        }

        /**
         * loadReportsList with default arguments: bit 4 of mask leaves out the event context.
         */
        public static CloudResult<List<ReportDescriptor>> loadReportsListDefault(ReportService service, Configuration configuration, BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType, CloudEventContext cloudEventContext, int mask, Object marker) {
            return service.loadReportsList(configuration, slaveType, (mask & 4) != 0 ? null : cloudEventContext);
        }
    }
}
