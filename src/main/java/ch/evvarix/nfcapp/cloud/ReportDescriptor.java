/*
 * Pairs an app report type with a report id, both set once in the constructor and stored as given,
 * null included.
 */
package ch.evvarix.nfcapp.cloud;

/**
 * One report stored in the cloud.
 */
public final class ReportDescriptor {

    private final AppSupportedReportType type;
    private final String id;

    public ReportDescriptor(AppSupportedReportType type, String id) {
        this.type = type;
        this.id = id;
    }

    public AppSupportedReportType getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
