/*
 * Table from each StatusEnum ordinal to the case number that CloudStatusMapperKt.toCloudStatus
 * branches on.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;

/**
 * Lookup table from the ordinal of {@link CloudStatusDto.StatusEnum} to the case number used when mapping the status.
 */
public final class StatusEnumMap {
    /**
     * Sized to the number of constants so every ordinal has a slot. Slots not set below stay 0,
     * which the mapper treats as no match.
     */
    public static final int[] $SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum =
            new int[CloudStatusDto.StatusEnum.values().length];

    static {
        // Slots are filled by ordinal at class load, so the case numbers 1 to 4 follow these four
        // constants even if the enum's declaration order changes.
        $SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum[CloudStatusDto.StatusEnum.UP.ordinal()] = 1;
        $SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum[CloudStatusDto.StatusEnum.UPCOMING_MAINTENANCE.ordinal()] = 2;
        $SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum[CloudStatusDto.StatusEnum.CURRENT_MAINTENANCE.ordinal()] = 3;
        $SwitchMap$ch$evvarix$nfcapp$cloud$status$gen$model$CloudStatusDto$StatusEnum[CloudStatusDto.StatusEnum.INCIDENT.ordinal()] = 4;
    }
}
