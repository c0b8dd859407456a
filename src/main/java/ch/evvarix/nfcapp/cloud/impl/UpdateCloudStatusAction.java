package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.updateCloudStatusOnExecutor.
 */
final class UpdateCloudStatusAction extends FunctionReferenceImpl implements Function0<Unit> {

    UpdateCloudStatusAction(CloudRequestExecutorDelegate delegate) {
        // Arity 0. The name and descriptor must match updateCloudStatusOnExecutor, the method
        // invoke calls.
        super(0, delegate, CloudRequestExecutorDelegate.class, "updateCloudStatusOnExecutor", "updateCloudStatusOnExecutor()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).updateCloudStatusOnExecutor();
        // Returns the shared Unit instance to satisfy Function0<Unit>.
        return Unit.INSTANCE;
    }

}
