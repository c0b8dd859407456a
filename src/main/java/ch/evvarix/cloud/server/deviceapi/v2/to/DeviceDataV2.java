package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;
import java.util.Map;

/**
 * Data samples a device sends: the send time, the data profile ("id/version") and the samples.
 */
public class DeviceDataV2 {

    private long sendtime;
    private String dataProfile;
    private List<Sample> samples;

    public DeviceDataV2() { /* for deserialization */ }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public String getDataProfile() {
        return dataProfile;
    }

    public void setDataProfile(String dataProfile) {
        this.dataProfile = dataProfile;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    public void setSamples(List<Sample> samples) {
        this.samples = samples;
    }

    /**
     * The values of one moment, keyed by the data profile's datapoint ids.
     */
    public static class Sample {

        private long timestamp;
        private Map<String, Object> data;

        public Sample() { /* for deserialization */ }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }
    }
}
