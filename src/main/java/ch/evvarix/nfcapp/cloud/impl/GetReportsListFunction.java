/*
 * Adapts the delegate's getReportsList to a Kotlin Function1 that returns the list of report
 * descriptors. The executor passes it to the guard along with the request, and the receiver is
 * cast back from Object on every call.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Function reference to CloudRequestExecutorDelegate.getReportsList.
 */
final class GetReportsListFunction implements Function1<GetReportsListRequest, List<ReportDescriptor>> {

    private final Object receiver;

    GetReportsListFunction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public List<ReportDescriptor> invoke(GetReportsListRequest request) {
        return ((CloudRequestExecutorDelegate) receiver).getReportsList(request);
    }

}
