/*
 * Adapts the delegate's handleRequests to a Function1 over a CloudRequest array. invoke returns
 * Unit after the call, because the Kotlin function type requires a return value.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Function reference to CloudRequestExecutorDelegate.handleRequests.
 */
final class HandleRequestsFunction implements Function1<CloudRequest[], Unit> {

    private final Object receiver;

    HandleRequestsFunction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public Unit invoke(CloudRequest[] requests) {
        ((CloudRequestExecutorDelegate) receiver).handleRequests(requests);
        return Unit.INSTANCE;
    }

}
