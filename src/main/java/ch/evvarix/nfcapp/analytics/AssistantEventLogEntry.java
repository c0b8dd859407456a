/*
 * Describes one analytics event as a flat set of values that is later written out as JSON, and the
 * nested Builder is the only code here that writes its private fields. Callers set what they know
 * on the Builder and call build, which copies the values over, turns integer versions into hex
 * strings, replaces a null protocol version or duration with zero, and reduces a throwable to
 * root-cause class, message and stack trace. The entry itself has getters only; Jackson reads them
 * when serializing, and @Keep stops code shrinking from removing or renaming them.
 */
package ch.evvarix.nfcapp.analytics;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ch.evvarix.nfcapp.devcom.impl.LockState;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.profile.DeviceProfile;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class AssistantEventLogEntry {

    // Jackson writes enum constants by name, so renaming a constant changes the string in the JSON
    // output; reordering does not.
    public enum EventId {
        NFC_READ,
        NFC_WRITE,
        APP_CRASHED,
        RUNTIME_ERROR,
        CLOUD_UPLOAD,
        CLOUD_REQUEST_DELETED,
        CHECK_CONFIGURATION_IN_PROJECT,
        CHECK_CONFIGURATION_NO_PROJECT,
        TRENDING_STARTED,
        CALIBRATION_COMPLETED,
        ZONEEASE_SYNC_ERROR,
        ZONEEASE_DEVICE_CLAIM,
        ZONEEASE_DEVICE_REASSIGNMENT,
        ZONEEASE_DEVICE_RECONFIGURATION,
        ZONEEASE_COMMISSIONING_OF_BOX,
        ZONEEASE_RECOMMISSIONING_OF_BOX,
        WORKFLOW_COMPLETED,
        WORKFLOW_CANCELLED,
        WORKFLOW_STARTED,
        GENERATE_REPORT,
        LOAD_REPORT,
        AUTH0_ERROR
    }

    // Set only through setErrorId and never derived from the exception, so an entry can carry an
    // exception with a null errorId or the reverse.
    public enum ErrorId {
        UNSUPPORTED_DEVICE,
        TAG_LOST,
        BLE_ERROR,
        CRC_FAILURE,
        WRONG_SERIAL_NUMBER,
        WRONG_DEVICE_TYPE,
        WRONG_POWER_STATE,
        VALUES_NOT_READ_OR_WRITTEN,
        UNKNOWN
    }

    private String appVersion;
    private String bluetoothConverterAddress;
    // Primitive, so it serializes as false when the Builder never set it.
    private boolean debugMode;
    private String correlationId;
    private String context;
    // This and deviceHeaderVersion hold the hex text made by toHexLiteral, not the raw integer.
    private String deviceDataVersion;
    private String deviceFirmware;
    private String deviceHeaderVersion;
    private DeviceProfile.DeviceProfileSource deviceProfileSource;
    private String deviceType;
    private String serialNumber;
    private String exceptionRawOutput;
    private String rootExceptionClassName;
    private String rootExceptionMessage;
    private String rootExceptionStackTrace;
    // Three states: true, false, or null when the outcome was never set; nothing here infers it
    // from errorId or the exception.
    private Boolean success;
    private ErrorId errorId;
    // Never null in a built entry, because build stores 0 for a missing duration, so a 0 cannot be
    // told apart from no value.
    private Long eventDuration;
    // Written as a string in this pattern; DEFAULT_TIMEZONE leaves the zone to the ObjectMapper,
    // which EventLogBody sets to the device default, so the offset suffix such as +0100 follows
    // the device zone.
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssZ", locale = "US", timezone = JsonFormat.DEFAULT_TIMEZONE)
    private Date eventTimestamp;
    // Boxed so a missing measurement stays null, unlike freeNativeHeapMB, which is primitive and
    // reads 0 when unset.
    private Float freeExternStorageMB;
    private Float freeInternStorageMB;
    private float freeNativeHeapMB;
    private String installationSource;
    private EventId eventId;
    private String manufacturer;
    private String model;
    private String brand;
    private String device;
    private String osVersion;
    private String sdkVersion;
    private LockState mpTunnelState;
    private TagType nfcType;
    // Never null in a built entry: build substitutes 0 for a missing version.
    private Byte nfcProtocolVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public String getBluetoothConverterAddress() {
        return bluetoothConverterAddress;
    }

    public String getBrand() {
        return brand;
    }

    public String getContext() {
        return context;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceDataVersion() {
        return deviceDataVersion;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public String getDeviceHeaderVersion() {
        return deviceHeaderVersion;
    }

    public DeviceProfile.DeviceProfileSource getDeviceProfileSource() {
        return deviceProfileSource;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ErrorId getErrorId() {
        return errorId;
    }

    public Long getEventDuration() {
        return eventDuration;
    }

    public EventId getEventId() {
        return eventId;
    }

    public Date getEventTimestamp() {
        // Returns a copy, so changing the returned Date does not change the entry; null stays
        // null.
        return eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
    }

    public String getExceptionRawOutput() {
        return exceptionRawOutput;
    }

    public Float getFreeExternStorageMB() {
        return freeExternStorageMB;
    }

    public Float getFreeInternStorageMB() {
        return freeInternStorageMB;
    }

    public float getFreeNativeHeapMB() {
        return freeNativeHeapMB;
    }

    public String getInstallationSource() {
        return installationSource;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public LockState getMpTunnelState() {
        return mpTunnelState;
    }

    public Byte getNfcProtocolVersion() {
        return nfcProtocolVersion;
    }

    public TagType getNfcType() {
        return nfcType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRootExceptionClassName() {
        return rootExceptionClassName;
    }

    public String getRootExceptionMessage() {
        return rootExceptionMessage;
    }

    public String getRootExceptionStackTrace() {
        return rootExceptionStackTrace;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Boolean getSuccess() {
        return success;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    // Lists every field for logging, as AnalyticsPublisher does; exceptionRawOutput appears under
    // the label rootExceptionRawOutput, eventTimestamp prints through Date.toString rather than
    // the JSON pattern, and the stack-trace fields can make the string long.
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("eventId", eventId)
                .add("eventTimestamp", eventTimestamp)
                .add("success", success)
                .add("errorId", errorId)
                .add("eventDuration", eventDuration)
                .add("serialNumber", serialNumber)
                .add("deviceHeaderVersion", deviceHeaderVersion)
                .add("deviceDataVersion", deviceDataVersion)
                .add("deviceFirmware", deviceFirmware)
                .add("deviceType", deviceType)
                .add("mpTunnelState", mpTunnelState)
                .add("nfcProtocolVersion", nfcProtocolVersion)
                .add("nfcType", nfcType)
                .add("deviceProfileSource", deviceProfileSource)
                .add("rootExceptionClassName", rootExceptionClassName)
                .add("rootExceptionMessage", rootExceptionMessage)
                .add("rootExceptionStackTrace", rootExceptionStackTrace)
                .add("rootExceptionRawOutput", exceptionRawOutput)
                .add("bluetoothConverterAddress", bluetoothConverterAddress)
                .add("appVersion", appVersion)
                .add("debugMode", debugMode)

                .add("model", model)
                .add("brand", brand)
                .add("device", device)
                .add("osVersion", osVersion)
                .add("sdkVersion", sdkVersion)
                .add("installationSource", installationSource)
                .add("manufacturer", manufacturer)
                .add("freeInternStorageMB", freeInternStorageMB)
                .add("freeExternStorageMB", freeExternStorageMB)
                .add("freeNativeHeapMB", freeNativeHeapMB)
                .add("correlationId", correlationId)
                .add("context", context)
                .toString();
    }

    // Mutable and reusable: each build call creates a new entry from the current values and
    // nothing is reset afterwards, so a second build repeats earlier settings unless they are
    // overwritten. Setters return this for chaining and none validates its input.
    public static class Builder {
        private String appVersion;
        private String bluetoothConverterAddress;
        private String brand;
        private String context;
        private EventId eventId;
        private String device;
        private Date eventTimestamp;
        private Long eventDuration;
        /**
         * Holds the throwable exactly as passed; build takes the raw trace from it and the other
         * exception fields from its innermost cause.
         */
        private Throwable rootException;
        private String deviceDataVersion;
        private String deviceFirmware;
        private String deviceHeaderVersion;
        private DeviceProfile.DeviceProfileSource deviceProfileSource;
        private String deviceType;
        private String serialNumber;
        private Float freeExternStorageMB;
        private Float freeInternStorageMB;
        /**
         * Defaults to 0 when setFreeNativeHeapMB is never called.
         */
        private float freeNativeHeapMB;
        private String installationSource;
        private String manufacturer;
        private String model;
        private String osVersion;
        private String sdkVersion;
        private Boolean success;
        private ErrorId errorId;
        /**
         * Defaults to false when setDebugMode is never called.
         */
        private boolean debugMode;
        private LockState mpTunnelState;
        private Byte nfcProtocolVersion;
        private TagType nfcType;
        private String correlationId;

        /**
         * Formats a nullable integer as an upper-case hex literal: 26 becomes 0x1A, and -1 becomes
         * 0xFFFFFFFF because toHexString prints the unsigned two's-complement form. Null becomes
         * an empty string, never null.
         */
        private String toHexLiteral(Integer nfcVersion) {
            return nfcVersion != null ? "0x" + Integer.toHexString(nfcVersion).toUpperCase(Locale.US) : "";
        }

        /**
         * Returns the full printStackTrace text of e, including its Caused by sections, or an
         * empty string when e is null or has no stack frames.
         */
        @NonNull
        private String stackTraceToString(Throwable e) {
            StackTraceElement[] stackTraceElements = e != null ? e.getStackTrace() : null;
            // An empty top-level stack trace skips the whole printout, so any cause chain is left
            // out as well.
            if ((stackTraceElements == null) || (stackTraceElements.length == 0)) {
                return "";
            }

            StringWriter stringWriter = new StringWriter();
            // Writes into an in-memory buffer, so nothing reaches the console.
            e.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setBluetoothConverterAddress(String bluetoothConverterAddress) {
            this.bluetoothConverterAddress = bluetoothConverterAddress;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setContext(String context) {
            this.context = context;
            return this;
        }

        public Builder setCorrelationId(String correlationId) {
            this.correlationId = correlationId;
            return this;
        }

        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder setDeviceDataVersion(Integer deviceDataVersion) {
            // A null version is stored as an empty string, so calling with null differs from never
            // calling the setter, which leaves null.
            this.deviceDataVersion = toHexLiteral(deviceDataVersion);
            return this;
        }

        public Builder setDeviceFirmware(String deviceFirmware) {
            this.deviceFirmware = deviceFirmware;
            return this;
        }

        public Builder setDeviceHeaderVersion(Integer deviceHeaderVersion) {
            // Same conversion as setDeviceDataVersion: 1 becomes 0x1 and null becomes the empty
            // string.
            this.deviceHeaderVersion = toHexLiteral(deviceHeaderVersion);
            return this;
        }

        public Builder setDeviceProfileSource(DeviceProfile.DeviceProfileSource deviceProfileSource) {
            this.deviceProfileSource = deviceProfileSource;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setEventDuration(Long eventDuration) {
            this.eventDuration = eventDuration;
            return this;
        }

        public Builder setErrorId(ErrorId errorId) {
            this.errorId = errorId;
            return this;
        }

        public Builder setEventId(EventId eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        public Builder setEventTimestamp(Date eventTimestamp) {
            // Keeps a private copy, so later changes to the caller's Date reach neither the
            // builder nor any built entry.
            this.eventTimestamp = eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
            return this;
        }

        public Builder setRootException(Throwable rootException) {
            this.rootException = rootException;
            return this;
        }

        public Builder setFreeExternStorageMB(Float freeExternStorageMB) {
            this.freeExternStorageMB = freeExternStorageMB;
            return this;
        }

        public Builder setFreeInternStorageMB(Float freeInternStorageMB) {
            this.freeInternStorageMB = freeInternStorageMB;
            return this;
        }

        public Builder setFreeNativeHeapMB(float freeNativeHeapMB) {
            this.freeNativeHeapMB = freeNativeHeapMB;
            return this;
        }

        public Builder setInstallationSource(String installationSource) {
            this.installationSource = installationSource;
            return this;
        }

        /**
         * The argument must not be null: it is unboxed into the primitive field, and a null throws
         * NullPointerException.
         */
        public Builder setDebugMode(Boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setMpTunnelState(LockState mpTunnelState) {
            this.mpTunnelState = mpTunnelState;
            return this;
        }

        public Builder setNfcProtocolVersion(Byte nfcProtocolVersion) {
            this.nfcProtocolVersion = nfcProtocolVersion;
            return this;
        }

        public Builder setNfcType(TagType nfcType) {
            this.nfcType = nfcType;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Copies the builder state field by field into a fresh entry. The timestamp Date object is
         * shared with the builder, but setEventTimestamp replaces that reference instead of
         * changing the object, so entries already built keep their time.
         */
        public AssistantEventLogEntry build() {
            AssistantEventLogEntry entry = new AssistantEventLogEntry();
            entry.appVersion = appVersion;
            entry.deviceProfileSource = deviceProfileSource;
            entry.debugMode = debugMode;
            entry.manufacturer = manufacturer;
            entry.model = model;
            entry.brand = brand;
            entry.device = device;
            entry.osVersion = osVersion;
            entry.sdkVersion = sdkVersion;
            entry.installationSource = installationSource;
            entry.freeNativeHeapMB = freeNativeHeapMB;
            entry.freeInternStorageMB = freeInternStorageMB;
            entry.freeExternStorageMB = freeExternStorageMB;
            entry.serialNumber = serialNumber;
            entry.deviceHeaderVersion = deviceHeaderVersion;
            entry.deviceDataVersion = deviceDataVersion;
            entry.deviceFirmware = deviceFirmware;
            entry.deviceType = deviceType;
            entry.mpTunnelState = mpTunnelState;
            // Byte and the constant 0 make a byte-typed conditional, so a missing version becomes
            // 0 rather than null.
            entry.nfcProtocolVersion = nfcProtocolVersion != null ? nfcProtocolVersion : 0;
            entry.nfcType = nfcType;
            entry.bluetoothConverterAddress = bluetoothConverterAddress;
            entry.eventId = eventId;
            entry.eventTimestamp = eventTimestamp;
            entry.success = success;
            entry.errorId = errorId;
            // Long and the int 0 are promoted to long, so a missing duration is stored as 0L.
            entry.eventDuration = eventDuration != null ? eventDuration : 0;
            entry.correlationId = correlationId;
            entry.context = context;

            // Get root cause of exception
            Throwable rootCause = rootException != null ? Throwables.getRootCause(rootException) : null;

            // With no exception all four fields stay null; with one, each is at least an empty
            // string, so null and empty separate "no exception" from "no detail". getCanonicalName
            // returns null for anonymous and local classes, which nullToEmpty turns into an empty
            // name.
            entry.rootExceptionClassName = rootCause != null? Strings.nullToEmpty(rootCause.getClass().getCanonicalName()) : null;
            // A root cause without a message gives an empty string here.
            entry.rootExceptionMessage = rootCause != null? Strings.nullToEmpty(rootCause.getMessage()) : null;
            // Trace of the innermost cause only, for example the IOException inside a wrapping
            // RuntimeException.
            entry.rootExceptionStackTrace = rootCause != null? Strings.nullToEmpty(Throwables.getStackTraceAsString(rootCause)) : null;
            // Unlike the three fields above, this uses the throwable as passed, so for that
            // example it shows the RuntimeException trace followed by its Caused by section; it is
            // empty when that throwable has no stack frames.
            entry.exceptionRawOutput = rootCause != null? Strings.nullToEmpty(stackTraceToString(rootException)) : null;

            return entry;
        }
    }
}
