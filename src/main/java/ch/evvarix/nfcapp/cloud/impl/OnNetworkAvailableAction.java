/*
 * Wraps the delegate's onNetworkAvailable as a no-argument Function0 returning Unit. The executor
 * runs it when a NetworkAvailableEvent is posted.
 */
package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function reference to CloudRequestExecutorDelegate.onNetworkAvailable.
 */
final class OnNetworkAvailableAction implements Function0<Unit> {

    private final Object receiver;

    OnNetworkAvailableAction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).onNetworkAvailable();
        return Unit.INSTANCE;
    }

}
