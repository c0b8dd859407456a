/*
 * Adapts the delegate's generateMidReport to a Kotlin Function1 that takes a GenerateReportRequest
 * and returns its String result. CloudRequestExecutor.generateReport uses it.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;

import kotlin.jvm.functions.Function1;

/**
 * Function reference to CloudRequestExecutorDelegate.generateMidReport.
 */
final class GenerateMidReportFunction implements Function1<GenerateReportRequest, String> {

    private final Object receiver;

    GenerateMidReportFunction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public String invoke(GenerateReportRequest request) {
        return ((CloudRequestExecutorDelegate) receiver).generateMidReport(request);
    }

}
