package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.generateMidReport.
 */
final class GenerateMidReportFunction extends FunctionReferenceImpl implements Function1<GenerateReportRequest, String> {

    /**
     * Arity 1. The name and descriptor must match generateMidReport, which takes a
     * GenerateReportRequest and returns a String.
     */
    GenerateMidReportFunction(CloudRequestExecutorDelegate delegate) {
        super(1, delegate, CloudRequestExecutorDelegate.class, "generateMidReport", "generateMidReport(Lch/evvarix/nfcapp/cloud/impl/report/GenerateReportRequest;)Ljava/lang/String;", 0);
    }

    @Override
    public String invoke(GenerateReportRequest request) {
        // receiver holds the delegate passed in above.
        return ((CloudRequestExecutorDelegate) receiver).generateMidReport(request);
    }

}
