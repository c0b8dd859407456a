package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.loadReport.
 */
final class LoadReportFunction extends FunctionReferenceImpl implements Function1<LoadReportRequest, File> {

    /**
     * Arity 1. The name and JVM descriptor must stay in step with the loadReport call made in
     * invoke.
     */
    LoadReportFunction(CloudRequestExecutorDelegate delegate) {
        super(1, delegate, CloudRequestExecutorDelegate.class, "loadReport", "loadReport(Lch/evvarix/nfcapp/cloud/impl/report/LoadReportRequest;)Ljava/io/File;", 0);
    }

    @Override
    public File invoke(LoadReportRequest request) {
        return ((CloudRequestExecutorDelegate) receiver).loadReport(request);
    }

}
