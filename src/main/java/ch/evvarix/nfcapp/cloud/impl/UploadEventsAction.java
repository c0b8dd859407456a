/*
 * Wraps the delegate's uploadEvents as a Function0 returning Unit. The executor's disconnect runs
 * it through the guard.
 */
package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function reference to CloudRequestExecutorDelegate.uploadEvents.
 */
final class UploadEventsAction implements Function0<Unit> {

    private final Object receiver;

    UploadEventsAction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).uploadEvents();
        return Unit.INSTANCE;
    }

}
