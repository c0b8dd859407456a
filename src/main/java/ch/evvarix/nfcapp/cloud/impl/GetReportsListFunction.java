package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.getReportsList.
 */
final class GetReportsListFunction extends FunctionReferenceImpl implements Function1<GetReportsListRequest, List<ReportDescriptor>> {

    /**
     * Arity 1. The descriptor must match getReportsList exactly, including its List return type,
     * to describe the referenced method.
     */
    GetReportsListFunction(CloudRequestExecutorDelegate delegate) {
        super(1, delegate, CloudRequestExecutorDelegate.class, "getReportsList", "getReportsList(Lch/evvarix/nfcapp/cloud/impl/report/GetReportsListRequest;)Ljava/util/List;", 0);
    }

    @Override
    public List<ReportDescriptor> invoke(GetReportsListRequest request) {
        // Casts receiver back to the delegate supplied at construction.
        return ((CloudRequestExecutorDelegate) receiver).getReportsList(request);
    }

}
