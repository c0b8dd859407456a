/*
 * A subscription request naming which datapoint ids and device ids to include. Both collections
 * default to empty lists, and Builder fills them from varargs.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SubscriptionRequestV3 {

    private Collection<String> includedDatapointIds = new ArrayList<>();
    private Collection<String> includedDevicesIds = new ArrayList<>();

    public Collection<String> getIncludedDatapointIds() {
        return includedDatapointIds;
    }

    public Collection<String> getIncludedDeviceIds() {
        return includedDevicesIds;
    }

    public void setIncludedDatapointIds(final Collection<String> includedDatapointIds) {
        this.includedDatapointIds = includedDatapointIds;
    }

    public void setIncludedDevicesIds(final Collection<String> includedDevicesIds) {
        this.includedDevicesIds = includedDevicesIds;
    }

    public static class Builder {

        private final SubscriptionRequestV3 request;

        public static Builder create() {
            // Equivalent to new Builder().
            return new Builder();
        }

        public Builder() {
            this.request = new SubscriptionRequestV3();
        }

        public SubscriptionRequestV3 buildRequest() {
            // Returns the same instance on every call, so later with... calls also change requests
            // already handed out.
            return request;
        }

        public Builder withIncludedDatapointIds(final String... ids) {
            // Arrays.asList returns a fixed-size list backed by the varargs array, so adding or
            // removing afterwards throws UnsupportedOperationException. A second call replaces the
            // whole collection.
            this.request.setIncludedDatapointIds(Arrays.asList(ids));
            return this;
        }

        public Builder withIncludedDeviceIds(final String... ids) {
            this.request.setIncludedDevicesIds(Arrays.asList(ids));
            return this;
        }

    }

}
