/*
 * Assembles a DeviceDataV2 payload fluently on top of AbstractBuilder, which rejects any change
 * after create() has returned the object. The constructor installs an empty sample list so
 * addSample can append straight away, and samples come from the nested SampleV2Builder, each
 * sealed by its own create(). When create() is called, the send time is stamped with the current
 * clock unless setSendtime set one earlier.
 */
package ch.evvarix.cloud.server.deviceapi.v2.builder;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2.Sample;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceDataV2Builder extends AbstractBuilder<DeviceDataV2> {

    /**
     * Set by setSendtime so that preCreate keeps the caller's time instead of overwriting it with
     * now.
     */
    private boolean customSendTime;
    
    private DeviceDataV2Builder() {
        super(new DeviceDataV2());
        
        modify(v -> v.setSamples(new ArrayList<>()));
    }

    public static DeviceDataV2Builder newDeviceData() {
        return new DeviceDataV2Builder();
    }
    
    public static SampleV2Builder newSample() {
        return new SampleV2Builder();
    }

    public DeviceDataV2Builder addSample(Sample sample) {
        modify(v -> v.getSamples().add(sample));
        return this;
    }
    
    /**
     * create() calls this before it seals the builder, so modify still passes its mutability check
     * here.
     */
    @Override
    protected void preCreate() {
        if (!customSendTime) {
            modify(v -> v.setSendtime(Instant.now().toEpochMilli()));
        }
    }

    public DeviceDataV2Builder setDataProfile(String dataProfile) {
        modify(v -> v.setDataProfile(dataProfile));
        return this;
    }

    /**
     * The send time is stored as epoch milliseconds, e.g. an instant one second after the epoch is
     * stored as 1000.
     */
    public DeviceDataV2Builder setSendtime(Instant instant) {
        this.customSendTime = true;
        modify(v -> v.setSendtime(instant.toEpochMilli()));
        return this;
    }
    

    public static class SampleV2Builder extends AbstractBuilder<Sample> {
        
        /**
         * Each sample starts with an empty data map and the time it was built; setTimestamp
         * replaces that time.
         */
        private SampleV2Builder() {
            super(new Sample());
            
            modify(sample -> sample.setData(new HashMap<>()));
            modify(sample -> sample.setTimestamp(Instant.now().toEpochMilli()));
        }

        /**
         * HashMap rules apply, so adding an existing key again replaces its earlier value.
         */
        public SampleV2Builder addData(String key, Object value) {
            modify(sample -> sample.getData().put(key, value));
            return this;
        }

        public SampleV2Builder setTimestamp(Instant instant) {
            modify(sample -> sample.setTimestamp(instant.toEpochMilli()));
            return this;
        }
    }
}
