/*
 * Wraps the delegate's updateCloudUser as a Function0 returning Unit. The executor's
 * clearReportCache runs it through the guard.
 */
package ch.evvarix.nfcapp.cloud.impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function reference to CloudRequestExecutorDelegate.updateCloudUser.
 */
final class UpdateCloudUserAction implements Function0<Unit> {

    private final Object receiver;

    UpdateCloudUserAction(CloudRequestExecutorDelegate delegate) {
        receiver = delegate;
    }

    @Override
    public Unit invoke() {
        ((CloudRequestExecutorDelegate) receiver).updateCloudUser();
        return Unit.INSTANCE;
    }

}
