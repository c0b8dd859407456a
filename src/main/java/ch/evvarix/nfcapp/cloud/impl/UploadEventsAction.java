package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to CloudRequestExecutorDelegate.uploadEvents.
 */
final class UploadEventsAction extends FunctionReferenceImpl implements Function0<Unit> {

    UploadEventsAction(CloudRequestExecutorDelegate delegate) {
        // Arity 0. The name and descriptor must match uploadEvents, the method invoke calls.
        super(0, delegate, CloudRequestExecutorDelegate.class, "uploadEvents", "uploadEvents()V", 0);
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).uploadEvents();
        // Returns the shared Unit instance to satisfy Function0<Unit>.
        return Unit.INSTANCE;
    }

}
