package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.updateCloudUserOnExecutor.
 */
final class UpdateCloudUserOnExecutorAction extends FunctionReferenceImpl implements Function0<Unit> {

    UpdateCloudUserOnExecutorAction(CloudRequestExecutorDelegate delegate) {
        // Arity 0. The name and descriptor must match updateCloudUserOnExecutor, the method invoke
        // calls.
        super(0, delegate, CloudRequestExecutorDelegate.class, "updateCloudUserOnExecutor", "updateCloudUserOnExecutor()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).updateCloudUserOnExecutor();
        // Returns the shared Unit instance to satisfy Function0<Unit>.
        return Unit.INSTANCE;
    }

}
