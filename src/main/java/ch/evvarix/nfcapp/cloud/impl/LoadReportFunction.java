/*
 * Adapts the delegate's loadReport to a Function1 from a LoadReportRequest to a File.
 * CloudRequestExecutor.loadReport runs it through the guard.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Function reference to CloudRequestExecutorDelegate.loadReport.
 */
final class LoadReportFunction implements Function1<LoadReportRequest, File> {

    private final Object receiver;

    LoadReportFunction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public File invoke(LoadReportRequest request) {
        return ((CloudRequestExecutorDelegate) receiver).loadReport(request);
    }

}
