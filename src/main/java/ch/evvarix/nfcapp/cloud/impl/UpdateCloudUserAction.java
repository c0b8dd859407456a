package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.updateCloudUser.
 */
final class UpdateCloudUserAction extends FunctionReferenceImpl implements Function0<Unit> {

    UpdateCloudUserAction(CloudRequestExecutorDelegate delegate) {
        // Arity 0. The name and descriptor must match updateCloudUser, the method invoke calls.
        super(0, delegate, CloudRequestExecutorDelegate.class, "updateCloudUser", "updateCloudUser()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).updateCloudUser();
        // Returns the shared Unit instance to satisfy Function0<Unit>.
        return Unit.INSTANCE;
    }

}
