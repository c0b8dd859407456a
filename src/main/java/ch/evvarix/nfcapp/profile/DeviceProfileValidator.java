/*
 * Checks a device profile against the naming, type and addressing rules that the NFC handling
 * relies on, and returns readable error messages instead of throwing. The static name sets are
 * built once from smaller groups: the write-sequence, mock-closed and write-in-progress names form
 * the write-protected set, and adding the access-type selector gives six access control names. A
 * legacy profile needs only the write-sequence and serial names, while the current format needs
 * two more. validate runs the set checks first and then the per-property helpers; all of them
 * append to one shared list and skip properties the profile lacks, so an empty result means the
 * profile passed.
 */
package ch.evvarix.nfcapp.profile;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class DeviceProfileValidator {

    /**
     * getProtocolHeader and the companion both return this array directly, as the same instance on
     * every call.
     */
    private static final byte[] protocolHeader = new byte[]{ 0x00, 0x00, 0x00, 0x03 };

    private static final Set<String> writeSequenceProperties = SetsKt.setOf("NfcMobileAppWriteSequenceNumber");
    private static final Set<String> mockClosedProperties = SetsKt.setOf("MockClosedCrc");
    private static final Set<String> writeInProgressProperties = SetsKt.setOf(new String[]{"NfcMobileAppWriteOperationInProgress", "NfcDeviceWriteOperationInProgress", "NfcDeviceWriteSequenceNumber"});
    /**
     * Union of five names: the write sequence number, the mock-closed CRC and the three
     * write-in-progress markers.
     */
    private static final Set<String> writeProtectedProperties = SetsKt.plus(SetsKt.plus(writeSequenceProperties, mockClosedProperties), writeInProgressProperties);
    private static final Set<String> selectAccessTypeProperties = SetsKt.setOf("SelectNfcAccessType");
    private static final Set<String> accessControlProperties = SetsKt.plus(writeProtectedProperties, selectAccessTypeProperties);

    private static final Set<String> mandatoryPropertyNames = SetsKt.setOf("DeviceMpSerialNumber");
    private static final Set<String> identificationProperties = SetsKt.setOf(new String[]{"DeviceMpSerialNumber", "NfcSecurityIdentificationCode", "NfcChipIdentification"});
    private static final Set<String> legacyRequiredProperties = SetsKt.plus(writeSequenceProperties, mandatoryPropertyNames);
    /**
     * Four names: the two legacy ones plus the master error status and the powered state. validate
     * uses this set unless the profile asks for the legacy identifier.
     */
    private static final Set<String> requiredProperties = SetsKt.plus(SetsKt.plus(legacyRequiredProperties, "CollectiveMasterDeviceErrorStatus"), "NfcDevicePoweredState");

    /**
     * Names shown in generated UI profiles: every property except the access control ones.
     */
    public static final Regex displayFilter = new Regex("(?!(" + Joiner.on('|').join(accessControlProperties) + ")$).*");

    /**
     * Static holder that exposes the protocol header and the identification-name test.
     */
    public static final ProfileValidatorCompanion Companion = new ProfileValidatorCompanion(null);

    public static final class ProfileValidatorCompanion {

        private ProfileValidatorCompanion() {
        }

        /**
         * Delegates to the private constructor; the marker argument carries no data and is passed
         * as null for Companion.
         */
        public ProfileValidatorCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final byte[] getProtocolHeader() {
            return DeviceProfileValidator.getProtocolHeader();
        }

        public final boolean isNotIdentificationProperty(String str) {
            Intrinsics.checkNotNullParameter(str, "propertyName");
            // True for every name except the security identification code and the chip
            // identification; DeviceMpSerialNumber also gives true here.
            return !Intrinsics.areEqual("NfcSecurityIdentificationCode", str) && !Intrinsics.areEqual("NfcChipIdentification", str);
        }
    }

    public static final byte[] getProtocolHeader() {
        return protocolHeader;
    }

    /**
     * For the given property, adds a message for each other property that shares its EEPROM
     * address or its MP command, and does nothing when the property is absent. Each message names
     * the other property first and the checked one second.
     */
    private final void checkEepromAndMpConflicts(List<String> list, DeviceProfile deviceProfile, DeviceProperty devicePropertyOrNull) {
        if (devicePropertyOrNull != null) {
            for (DeviceProperty devicePropertyX : deviceProfile.getProperties()) {
                // Skips any property equal to the checked one, so a property is never reported as
                // clashing with itself.
                if (!Intrinsics.areEqual(devicePropertyX, devicePropertyOrNull)) {
                    // Only the checked property's access mode is tested; the address is then
                    // compared on the other property whatever that property's own mode is.
                    if (devicePropertyOrNull.getAccessMode().hasEepromAccess() && devicePropertyX.getAddress() == devicePropertyOrNull.getAddress()) {
                        String format = String.format("Property '%s' may not access the same EEPROM address as '%s'.", devicePropertyX.getPropertyName(), devicePropertyOrNull.getPropertyName());
                        Intrinsics.checkNotNullExpressionValue(format, "format(\"Property '%s' ma\u2026erty.name, property.name)");
                        list.add(format);
                    }
                    // This test is independent of the EEPROM test above, so one other property can
                    // add both an EEPROM message and an MP message.
                    if (devicePropertyOrNull.getAccessMode().hasMpAccess()) {
                        // A null read or write operation on the checked property never matches by
                        // itself. Equal model ids count only when set, as -1 means no model id.
                        if ((devicePropertyOrNull.getReadOperation() != null && Intrinsics.areEqual(devicePropertyOrNull.getReadOperation(), devicePropertyX.getReadOperation())) || ((devicePropertyOrNull.getWriteOperation() != null && Intrinsics.areEqual(devicePropertyOrNull.getWriteOperation(), devicePropertyX.getWriteOperation())) || (devicePropertyOrNull.getModelId() != -1 && devicePropertyOrNull.getModelId() == devicePropertyX.getModelId()))) {
                            String format = String.format("Property '%s' may not access the same MpCommand as '%s'.", devicePropertyX.getPropertyName(), devicePropertyOrNull.getPropertyName());
                            Intrinsics.checkNotNullExpressionValue(format, "format(\"Property '%s' ma\u2026erty.name, property.name)");
                            list.add(format);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a message only when the property exists and its length differs. For example, a serial
     * of length 8 checked against 7 gives "must have length '7' instead of '8'."
     */
    private final void checkLength(List<String> list, DeviceProperty devicePropertyOrNull, int i) {
        if (devicePropertyOrNull != null && devicePropertyOrNull.getLength() != i) {
            String format = String.format("Property '%s' must have length '%s' instead of '%s'.", devicePropertyOrNull.getPropertyName(), Integer.valueOf(i), Integer.valueOf(devicePropertyOrNull.getLength()));
            Intrinsics.checkNotNullExpressionValue(format, "format(\"Property '%s' mu\u2026 length, property.length)");
            list.add(format);
        }
    }

    /**
     * The first allowed type is a separate parameter because EnumSet.of needs at least one
     * element; the message prints the whole allowed set.
     */
    private final void checkType(List<String> list, DeviceProperty devicePropertyOrNull, PropertyType propertyType, PropertyType... propertyTypeArr) {
        EnumSet EnumSetOf = EnumSet.of(propertyType, (PropertyType[])Arrays.copyOf(propertyTypeArr, propertyTypeArr.length));

        if (devicePropertyOrNull != null && !EnumSetOf.contains(devicePropertyOrNull.getType())) {
            String format = String.format("Property '%s' must have one of these types: %s (instead of '%s').", devicePropertyOrNull.getPropertyName(), EnumSetOf, devicePropertyOrNull.getType().name());
            Intrinsics.checkNotNullExpressionValue(format, "format(\"Property '%s' mu\u2026ypes, property.type.name)");
            list.add(format);
        }
    }

    /**
     * Checks membership in the six access control names by property name only.
     */
    public final boolean isAccessControlProperty(DeviceProperty deviceProperty) {
        Intrinsics.checkNotNullParameter(deviceProperty, "property");
        return accessControlProperties.contains(deviceProperty.getPropertyName());
    }

    /**
     * Builds the message list in a fixed order: missing names, access control rules, the mandatory
     * EEPROM rule, type and length checks, then identification conflicts.
     */
    public final List<String> validate(DeviceProfile deviceProfile) {
        Intrinsics.checkNotNullParameter(deviceProfile, "profile");
        List<String> newArrayList = Lists.newArrayList();
        // Collects the profile's property names into a set so that the required names can be
        // subtracted from it.
        Set<String> set = FluentIterable.from(deviceProfile.getProperties()).transform(DeviceProperty.Companion.getNameFunction()).toSet();
        // Sets.difference returns the required names that are not present. For example, a
        // non-legacy profile that lacks only the powered state gives "Missing properties
        // [NfcDevicePoweredState]".
        Sets.SetView<String> difference = Sets.difference(deviceProfile.useLegacyDataProfile1Identifier() ? legacyRequiredProperties : requiredProperties, set);
        if (!difference.isEmpty()) {
            newArrayList.add(String.format("Missing properties %s", difference));
        }
        // Each access control property that exists can add up to two messages; access control
        // properties that are absent are not reported here.
        for (String str : accessControlProperties) {
            DeviceProperty devicePropertyByName = deviceProfile.getPropertyByName(str);
            if (devicePropertyByName != null) {
                if (!devicePropertyByName.getAccessMode().hasEepromAccess()) {
                    newArrayList.add(String.format("Access control property '%s' must have an EEPROM address specified.", str));
                }
                // A signed INTEGER fails here just as any non-INTEGER type does.
                if (devicePropertyByName.getType() != PropertyType.INTEGER || devicePropertyByName.isSigned()) {
                    newArrayList.add(String.format("Access control property '%s' must be defined as an unsigned integer.", str));
                }
            }
        }
        for (String mandatoryName : mandatoryPropertyNames) {
            DeviceProperty mandatoryProperty = deviceProfile.getPropertyByName(mandatoryName);
            // Fires only when the serial property is present but has no EEPROM access; a missing
            // serial is already reported by the missing-name check.
            if (mandatoryProperty != null && !mandatoryProperty.getAccessMode().hasEepromAccess()) {
                newArrayList.add(String.format("Mandatory property '%s' must have an EEPROM address specified.", mandatoryName));
            }
        }
        // The list was created non-null; this check only guards the helper calls that follow.
        Intrinsics.checkNotNullExpressionValue(newArrayList, "messages");
        // The serial must be of SERIAL type and exactly 7 long; both checks run, so a wrong serial
        // can give two messages.
        checkType(newArrayList, deviceProfile.getPropertyByName("DeviceMpSerialNumber"), PropertyType.SERIAL);
        checkLength(newArrayList, deviceProfile.getPropertyByName("DeviceMpSerialNumber"), 7);
        checkType(newArrayList, deviceProfile.getPropertyByName("DeviceType"), PropertyType.STRING);
        checkType(newArrayList, deviceProfile.getPropertyByName("SetDeviceInstallationLocation"), PropertyType.STRING);
        checkType(newArrayList, deviceProfile.getPropertyByName("DeviceMpAddress"), PropertyType.INTEGER);
        // Each identification property is checked for clashes against every other property in the
        // profile.
        checkEepromAndMpConflicts(newArrayList, deviceProfile, deviceProfile.getPropertyByName("NfcSecurityIdentificationCode"));
        checkEepromAndMpConflicts(newArrayList, deviceProfile, deviceProfile.getPropertyByName("NfcChipIdentification"));
        return newArrayList;
    }
}
