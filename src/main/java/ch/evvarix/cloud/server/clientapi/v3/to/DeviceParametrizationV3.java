/*
 * Adds a map of datapoint ids to values on top of the cancel and merge options inherited from
 * JobConfigurationV3. Its Builder fills that map one entry at a time while keeping the inherited
 * setters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceParametrizationV3 extends JobConfigurationV3 {

    private Map<String, Object> datapoints;

    DeviceParametrizationV3() {
        // Starts with an empty map so that addValue can put entries straight away.
        this.datapoints = new HashMap<>();
    }

    // <editor-fold desc="getters">

    public Map<String, Object> getDatapoints() { // NOSONAR
        return datapoints;
    }

    // </editor-fold>

    void dontMakeFinal() { // NOSONAR
        this.datapoints = null;
    }

    public static class Builder extends JobConfigurationV3.Builder<DeviceParametrizationV3> {

        public Builder() {
            super(new DeviceParametrizationV3());
        }

        public Builder addValue(final String datapointId, final Object value) {
            // HashMap put means a second value for the same id replaces the first, and a null
            // value is stored as is.
            this.modify(target -> target.datapoints.put(datapointId, value)); // NOSONAR
            return this;
        }

    }

    /**
     * Pairs a value with its update time. The no-argument constructor leaves both null.
     */
    public static class DatapointValue {

        private Object value;
        private Date updatedAt;

        DatapointValue() {
        }

        public DatapointValue(final Object value, final Date updatedAt) {
            this.value = value;
            this.updatedAt = updatedAt;
        }

        // <editor-fold desc="getters">

        public Date getUpdatedAt() {
            return updatedAt;
        }

        public Object getValue() {
            return value;
        }

        // </editor-fold>
    }

}
