package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.handleRequests.
 */
final class HandleRequestsFunction extends FunctionReferenceImpl implements Function1<CloudRequest[], Unit> {

    HandleRequestsFunction(CloudRequestExecutorDelegate delegate) {
        // Arity 1 with an array parameter. The descriptor must match handleRequests taking
        // CloudRequest[].
        super(1, delegate, CloudRequestExecutorDelegate.class, "handleRequests", "handleRequests([Lch/evvarix/nfcapp/cloud/CloudRequest;)V", 0);
    }

    @Override
    public Unit invoke(CloudRequest[] requests) {
        ((CloudRequestExecutorDelegate) receiver).handleRequests(requests);
        // Returns the shared Unit instance to satisfy Function1<CloudRequest[], Unit>.
        return Unit.INSTANCE;
    }

}
