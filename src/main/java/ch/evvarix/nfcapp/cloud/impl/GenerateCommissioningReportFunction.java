/*
 * Adapts the delegate's generateCommissioningReport to a Kotlin Function1, so CloudRequestExecutor
 * can hand it to the guard along with a request and get the report file back. The delegate is
 * stored as Object and cast back on each invoke.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Function reference to CloudRequestExecutorDelegate.generateCommissioningReport.
 */
final class GenerateCommissioningReportFunction implements Function1<CommissioningGenerateReportRequest, File> {

    private final Object receiver;

    GenerateCommissioningReportFunction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public File invoke(CommissioningGenerateReportRequest request) {
        return ((CloudRequestExecutorDelegate) receiver).generateCommissioningReport(request);
    }

}
