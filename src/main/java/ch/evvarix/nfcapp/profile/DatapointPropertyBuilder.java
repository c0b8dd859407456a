/*
 * Reads one datapoint's features under the belimoassistant aspect and assembles a DeviceProperty
 * through DeviceProperty.Builder. buildDeviceProperty drives the whole path: it requires a name,
 * derives the property type, and lets the datapoint format refine type, scaling and encoder. It
 * then adds EEPROM, MP tunnel, display, default-value and cloud settings. Every feature is read as
 * a string first, and has() tests presence by non-null, so optional features are skipped when
 * absent. Parse failures become ProfileException naming the datapoint id, so the caller can see
 * which datapoint is bad.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.model.raw.SerialNumber;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Turns the features of a datapoint's "belimoassistant" aspect into a DeviceProperty:
 * <pre>
 * name                        property name, [a-zA-Z][0-9a-zA-Z_]* (required)
 * assistantBaseType           int | real | string | serial (default int)
 * format                      DatapointFormat, e.g. "application/vnd.evvarix.fixpt; scale=1; signed"
 * encoding                    StringPropertyEncoderDecoder name (NONE, UTF8, IPV4, MAC_ADDRESS, BINARY, FIRMWARE_VERSION)
 * length                      byte length on the device
 * signed, writable            true | false
 * accessMode                  PropertyAccessMode name; without it EEPROM if an address is given, MP_TUNNEL if a
 *                             modelId or read operation is given, BOTH for both, else NOT_ON_DEVICE
 * eepromDataBlock, address    EEPROM data block index and address
 * modelId                     MP model id (GET_DATA / SET_DATA)
 * readOperation, writeOperation   name of an MpOperations constant
 * default                     default value (number, text, or serial number "01234-12345-123-123")
 * scaling, offset, decimalPlaces  number display: value * scaling + offset
 * publishedInCloud, cloudUploadType (int|real|bool|text), privacyRelevant
 * refreshOnConfigurationWrite, closeNfcConnectionOnWrite, nfcChipSilenceTriggerValue, softwareModuleVersionKey
 * </pre>
 */
public final class DatapointPropertyBuilder {

    /**
     * Package-visible, so other classes in this package can read the same aspect; every feature
     * lookup in this builder passes it.
     */
    static final String ASPECT = "belimoassistant";

    private final DataPointAccessor dataPoint;

    public DatapointPropertyBuilder(DataPointAccessor dataPoint) {
        this.dataPoint = dataPoint;
    }

    /**
     * Returns null for a missing feature, and has() depends on that.
     */
    private String feature(String name) {
        return dataPoint.getStringValue(ASPECT, name);
    }

    private boolean has(String name) {
        return feature(name) != null;
    }

    private int intFeature(String name) throws ProfileException {
        return dataPoint.getIntValue(ASPECT, name);
    }

    private boolean boolFeature(String name, boolean defaultValue) throws ProfileException {
        return dataPoint.getBoolValue(ASPECT, name, defaultValue);
    }

    /**
     * Trims before parsing, so " 0.5 " gives 0.5. Callers check has() first, because a missing
     * feature makes trim throw NullPointerException, which this catch does not handle.
     */
    private BigDecimal decimalFeature(String name) throws ProfileException {
        try {
            return new BigDecimal(feature(name).trim());
        } catch (NumberFormatException e) {
            throw new ProfileException("Feature %s of datapoint %s can not be parsed as number: %s", name, dataPoint.getPropertyId(), feature(name));
        }
    }

    public DeviceProperty buildDeviceProperty() throws ProfileException {
        DeviceProperty.Builder builder = DeviceProperty.deviceProperty();
        String name = feature("name");
        // The name is the only required feature, and a missing name stops the build before any
        // other feature is read.
        if (name == null) {
            throw new ProfileException("Datapoint %s has no name.", dataPoint.getPropertyId());
        }
        builder.withName(name).withDevicePropertyId(dataPoint.getPropertyId());

        // type is kept as a local because the format may change it to SERIAL, and parseValue uses
        // the adjusted value for the default further down.
        PropertyType type = parseType(feature("assistantBaseType"));
        builder.withType(type);

        DatapointFormat format = DatapointFormat.Companion.parse(feature("format"));
        if (format != null) {
            applyFormat(builder, format);
            // Comparing the enum name keeps the local type in step with the withType(SERIAL) call
            // in applyFormat; without it a serial default would be parsed as a number.
            type = "SERIAL".equals(format.getDatapointFormatType().name()) ? PropertyType.SERIAL : type;
        }
        // Read after the format, so when both are given, the explicit encoding is passed to the
        // builder last.
        if (has("encoding")) {
            builder.withStringDecoderEncoder(parseEnum(StringPropertyEncoderDecoder.class, "encoding"));
        }
        if (has("length")) {
            builder.withLength(intFeature("length"));
        }
        if (boolFeature("signed", false)) {
            builder.signed();
        }
        if (boolFeature("writable", false)) {
            builder.writable();
        }

        if (has("eepromDataBlock")) {
            builder.withEepromDataBlockIndex(intFeature("eepromDataBlock"));
        }
        if (has("address")) {
            builder.atAddress(intFeature("address"));
        }
        if (has("modelId")) {
            builder.withModelId(intFeature("modelId"));
        }
        if (has("readOperation")) {
            builder.withReadOperation(mpOperation("readOperation"));
        }
        if (has("writeOperation")) {
            builder.withWriteOperation(mpOperation("writeOperation"));
        }
        if (has("accessMode")) {
            builder.withAccessMode(parseEnum(PropertyAccessMode.class, "accessMode"));
        } else {
            // Example: address plus modelId gives BOTH, writeOperation alone gives MP_TUNNEL, and
            // eepromDataBlock without address gives NOT_ON_DEVICE, because only address marks
            // EEPROM access.
            boolean eeprom = has("address");
            boolean mp = has("modelId") || has("readOperation") || has("writeOperation");
            builder.withAccessMode(eeprom && mp ? PropertyAccessMode.BOTH
                    : eeprom ? PropertyAccessMode.EEPROM
                    : mp ? PropertyAccessMode.MP_TUNNEL
                    : PropertyAccessMode.NOT_ON_DEVICE);
        }

        // Explicit scaling and decimalPlaces are set after applyFormat, so for a fixpoint format
        // with a scale they reach the builder last.
        if (has("scaling")) {
            builder.withScaling(decimalFeature("scaling"));
        }
        if (has("offset")) {
            builder.withOffset(decimalFeature("offset"));
        }
        if (has("decimalPlaces")) {
            builder.withDecimalPlaces(intFeature("decimalPlaces"));
        }
        // Parsed only after the format step, so a SERIAL format turns "01234-12345-123-123" into a
        // SerialNumber, while INTEGER turns "12" into BigDecimal 12.
        if (has("default")) {
            builder.withDefaultValue(parseValue(type, feature("default")));
        }

        builder.isPublishedInCloud(boolFeature("publishedInCloud", false));
        if (has("cloudUploadType")) {
            builder.withCloudUploadType(BaseType.Companion.findByIdentifier(feature("cloudUploadType")));
        }
        builder.isPrivacyRelevant(boolFeature("privacyRelevant", false));
        // refreshOnConfigurationWrite is the only boolean feature here that defaults to true when
        // absent.
        builder.setRefreshOnConfigurationWrite(boolFeature("refreshOnConfigurationWrite", true));
        builder.setCloseNfcConnectionOnWrite(boolFeature("closeNfcConnectionOnWrite", false));
        if (has("nfcChipSilenceTriggerValue")) {
            builder.setNfcChipSilenceTriggerValue(intFeature("nfcChipSilenceTriggerValue"));
        }
        // Passed even when absent, so the builder receives null for a missing key.
        builder.setSoftwareModuleVersionKey(feature("softwareModuleVersionKey"));
        return builder.build();
    }

    private PropertyType parseType(String baseType) throws ProfileException {
        if (baseType == null) {
            return PropertyType.INTEGER;
        }
        // Trimmed and lower-cased with Locale.ROOT, so " Real " and "REAL" both give REAL whatever
        // the device locale; "integer" and "text" are accepted aliases.
        switch (baseType.trim().toLowerCase(Locale.ROOT)) {
            case "int":
            case "integer":
                return PropertyType.INTEGER;
            case "real":
                return PropertyType.REAL;
            case "string":
            case "text":
                return PropertyType.STRING;
            case "serial":
                return PropertyType.SERIAL;
            default:
                throw new ProfileException("Unknown assistantBaseType '%s' in datapoint %s", baseType, dataPoint.getPropertyId());
        }
    }

    /**
     * The format refines the base type: a fixpoint scale sets scaling 10^-scale and as many decimal places,
     * "signed" makes the number signed; address-like formats pick the string encoder.
     */
    private void applyFormat(DeviceProperty.Builder builder, DatapointFormat format) throws ProfileException {
        switch (format.getDatapointFormatType()) {
            case FIXPOINT:
                if (format.hasParameter("scale")) {
                    int scale = format.getIntParameter("scale");
                    // Example: scale=2 gives scaling 0.01 and 2 decimal places; scale=-1 gives
                    // scaling 10 and, through Math.max, 0 decimal places.
                    builder.withScaling(BigDecimal.ONE.scaleByPowerOfTen(-scale)).withDecimalPlaces(Math.max(scale, 0));
                }
                if (format.hasParameter("signed")) {
                    builder.signed();
                }
                break;
            case SERIAL:
                builder.withType(PropertyType.SERIAL);
                break;
            case BINARY:
                builder.withStringDecoderEncoder(StringPropertyEncoderDecoder.BINARY);
                break;
            case FIRMWARE_VERSION:
                builder.withStringDecoderEncoder(StringPropertyEncoderDecoder.FIRMWARE_VERSION);
                break;
            case IP_ADDRESS:
                builder.withStringDecoderEncoder(StringPropertyEncoderDecoder.IPV4);
                break;
            case MAC_ADDRESS:
                builder.withStringDecoderEncoder(StringPropertyEncoderDecoder.MAC_ADDRESS);
                break;
            // Any other format type leaves the builder as the base type set it.
            default:
                break;
        }
    }

    private <E extends Enum<E>> E parseEnum(Class<E> type, String featureName) throws ProfileException {
        String value = feature(featureName);
        try {
            // Matching uses the upper-cased, trimmed name, so "mp_tunnel" yields MP_TUNNEL, and
            // valueOf's IllegalArgumentException for an unknown name becomes a ProfileException.
            // The feature must be present, since a null value fails on trim.
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ProfileException("Feature %s of datapoint %s has unknown value '%s'", featureName, dataPoint.getPropertyId(), value);
        }
    }

    private MpOperation mpOperation(String featureName) throws ProfileException {
        String value = feature(featureName);
        try {
            // Looks up a public static field of MpOperations by its exact, case-sensitive name.
            // get(null) reads the static value, and a field of another type fails the cast and is
            // reported the same way as a missing one.
            return (MpOperation) MpOperations.class.getField(value.trim()).get(null);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            throw new ProfileException("Feature %s of datapoint %s names no MP operation: '%s'", featureName, dataPoint.getPropertyId(), value);
        }
    }

    /**
     * Values are kept as the types PropertyValue accepts: BigDecimal for numbers, String, SerialNumber.
     */
    private Object parseValue(PropertyType type, String value) throws ProfileException {
        try {
            // NumberFormatException from BigDecimal is an IllegalArgumentException, so the catch
            // below covers bad numbers; STRING values are returned untouched, without trim.
            switch (type) {
                case INTEGER:
                case REAL:
                    return new BigDecimal(value.trim());
                case SERIAL:
                    return SerialNumber.parse(value.trim());
                default:
                    return value;
            }
        } catch (IllegalArgumentException e) {
            throw new ProfileException("Default value '%s' of datapoint %s does not fit type %s", value, dataPoint.getPropertyId(), type);
        }
    }
}
