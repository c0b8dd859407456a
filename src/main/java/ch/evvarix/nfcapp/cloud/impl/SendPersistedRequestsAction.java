package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.sendPersistedCloudRequests.
 */
final class SendPersistedRequestsAction extends FunctionReferenceImpl implements Function0<Unit> {

    SendPersistedRequestsAction(CloudRequestExecutorDelegate delegate) {
        // Arity 0. The name and descriptor must stay in step with sendPersistedCloudRequests
        // called in invoke.
        super(0, delegate, CloudRequestExecutorDelegate.class, "sendPersistedCloudRequests", "sendPersistedCloudRequests()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).sendPersistedCloudRequests();
        // Returns the shared Unit instance to satisfy Function0<Unit>.
        return Unit.INSTANCE;
    }

}
