/*
 * Keeps only peripherals whose metadata is present and reports a battery level above zero.
 * Discovery drops the rest, so a level of 0 or missing metadata hides a converter from the list
 * and from reconnects.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;

import com.google.common.base.Predicate;

final class HasBatteryLevelPredicate<T> implements Predicate<BLEPeripheral> {
    public static final HasBatteryLevelPredicate<?> INSTANCE = new HasBatteryLevelPredicate<>();

    HasBatteryLevelPredicate() {
    }

    @Override
    public final boolean apply(BLEPeripheral bLEPeripheral) {
        if (bLEPeripheral.getMetadata() != null) {
            Metadata metadata = bLEPeripheral.getMetadata();
            if (metadata.getBatteryLevel() > 0) {
                return true;
            }
        }
        return false;
    }
}
