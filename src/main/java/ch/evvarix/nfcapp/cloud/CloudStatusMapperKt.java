/*
 * Converts the generated API client's status to the app's CloudStatusLevel by looking up the
 * constant's ordinal in StatusEnumMap and branching on case numbers 1 to 4.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

/**
 * Maps the [status] enum of the generated API client to the one for our application.
 */
public final class CloudStatusMapperKt {
    public static final CloudStatusLevel toCloudStatus(CloudStatusDto.StatusEnum status) {
        Intrinsics.checkNotNullParameter(status, "status");
        // A constant with no entry in the table reads as 0, matches no branch and ends in
        // NoWhenBranchMatchedException. For example, INCIDENT reads 4 and returns INCIDENT.
        int mapped = StatusEnumMap.$SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum[status.ordinal()];
        if (mapped == 1) {
            return CloudStatusLevel.UP;
        }
        if (mapped == 2) {
            return CloudStatusLevel.UPCOMING_MAINTENANCE;
        }
        if (mapped == 3) {
            return CloudStatusLevel.CURRENT_MAINTENANCE;
        }
        if (mapped == 4) {
            return CloudStatusLevel.INCIDENT;
        }
        throw new NoWhenBranchMatchedException();
    }
}
