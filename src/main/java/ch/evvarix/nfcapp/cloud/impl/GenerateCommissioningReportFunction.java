package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.generateCommissioningReport.
 */
final class GenerateCommissioningReportFunction extends FunctionReferenceImpl implements Function1<CommissioningGenerateReportRequest, File> {

    /**
     * The arity, receiver, owner, name and JVM signature describe the referenced method. Keep the
     * name and descriptor in step with the call in invoke.
     */
    GenerateCommissioningReportFunction(CloudRequestExecutorDelegate delegate) {
        super(1, delegate, CloudRequestExecutorDelegate.class, "generateCommissioningReport", "generateCommissioningReport(Lch/evvarix/nfcapp/cloud/impl/report/CommissioningGenerateReportRequest;)Ljava/io/File;", 0);
    }

    @Override
    public File invoke(CommissioningGenerateReportRequest request) {
        // receiver is the delegate given to the constructor.
        return ((CloudRequestExecutorDelegate) receiver).generateCommissioningReport(request);
    }

}
