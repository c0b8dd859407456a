/*
 * Captures a snapshot of a device's datapoint values at one timestamp, with value-based equality.
 * Two states are equal when their timestamps and datapoint maps are equal, and the nested
 * DatapointValue wraps each value with the same kind of equality. Builder starts from the current
 * time and an empty map and adds wrapped values.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DeviceStateV3 {

    private Date timestamp;
    private Map<String, DatapointValue> datapoints;

    DeviceStateV3() { /* for deserialization */ }
    public DeviceStateV3(final Date timestamp, final Map<String, DatapointValue> datapoints) {
        this.timestamp = timestamp;
        this.datapoints = datapoints;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Compares with getClass, so an instance of a subclass never equals a plain DeviceStateV3.
        if (object == null || getClass() != object.getClass()) return false;
        DeviceStateV3 that = (DeviceStateV3) object;
        // Objects.equals treats two null fields as equal. Map equality compares entries through
        // DatapointValue.equals.
        return Objects.equals(timestamp, that.timestamp) && Objects.equals(datapoints, that.datapoints);
    }

    // <editor-fold desc="getters">

    public Map<String, DatapointValue> getDatapoints() {
        return datapoints;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    // </editor-fold>

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal states always have equal hash codes.
        return Objects.hash(timestamp, datapoints);
    }

    @Override
    public String toString() {
        return "DeviceStateV3{" +
                "timestamp=" + timestamp +
                ", datapoints=" + datapoints +
                '}';
    }

    public static class DatapointValue {

        private Object value;

        DatapointValue() { }
        public DatapointValue(final Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;
            DatapointValue that = (DatapointValue) object;
            // Delegates to the wrapped value's equals, so Integer 1 and Long 1 do not count as
            // equal.
            return Objects.equals(value, that.value);
        }

        // <editor-fold desc="getters">

        public Object getValue() {
            return value;
        }

        // </editor-fold>

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }

        @Override
        public String toString() {
            return "DatapointValue{" +
                    "value=" + value +
                    '}';
        }

    }

    // ******************************** B U I L D E R **************************************************

    public static class Builder extends AbstractBuilder<DeviceStateV3> {

        public Builder() {
            // The timestamp is taken when the builder is created, not when the result is used.
            // setTimestamp overrides it.
            super(new DeviceStateV3(new Date(), new HashMap<>()));
        }

        public Builder addValue(final String datapointId, final Object value) {
            // Each value is wrapped in a DatapointValue, and a repeated id replaces the earlier
            // entry.
            modify(target -> target.datapoints.put(datapointId, new DatapointValue(value)));
            return this;
        }

        public Builder setTimestamp(final Instant instant) {
            // Date.from throws on a null instant and on an instant outside the range Date can
            // hold.
            modify(target -> target.timestamp = Date.from(instant));
            return this;
        }

    }

}
