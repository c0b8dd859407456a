/*
 * Wraps the delegate's updateCloudStatusOnExecutor as a Function0 returning Unit. The executor's
 * clearLocalReports runs it through the guard.
 */
package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function reference to CloudRequestExecutorDelegate.updateCloudStatusOnExecutor.
 */
final class UpdateCloudStatusAction implements Function0<Unit> {

    private final Object receiver;

    UpdateCloudStatusAction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).updateCloudStatusOnExecutor();
        return Unit.INSTANCE;
    }

}
