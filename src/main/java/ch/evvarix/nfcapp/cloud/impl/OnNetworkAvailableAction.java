package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.onNetworkAvailable.
 */
final class OnNetworkAvailableAction extends FunctionReferenceImpl implements Function0<Unit> {

    /**
     * Arity 0. The name and descriptor must match onNetworkAvailable, which takes no arguments.
     */
    OnNetworkAvailableAction(CloudRequestExecutorDelegate delegate) {
        super(0, delegate, CloudRequestExecutorDelegate.class, "onNetworkAvailable", "onNetworkAvailable()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).onNetworkAvailable();
        // Function0<Unit> must return a value, so the shared Unit instance is returned.
        return Unit.INSTANCE;
    }

}
