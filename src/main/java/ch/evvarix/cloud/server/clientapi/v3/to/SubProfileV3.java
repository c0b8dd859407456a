/*
 * Defines a sub-profile with two shapes. Collapsed lists supported aspects and datapoints as
 * strings, while Expanded holds full AspectV3 and DatapointV3 objects. The base keeps the id,
 * version, derived ref, name, state and properties, and orders instances by ref. The type
 * parameters fix only the element types of the two lists, which each subclass exposes through
 * typed getters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SubProfileV3<A, D> implements Comparable<SubProfileV3<A, D>> {

    private String id;
    private String version;
    private String ref;

    private String name;
    private String state;
    private Map<String, String> properties = new HashMap<>();

    /**
     * Protected so that subclasses can return these lists with their concrete element types. Both
     * start as empty ArrayLists.
     */
    protected List<A> supportedAspects = new ArrayList<>();
    protected List<D> datapoints = new ArrayList<>();

    SubProfileV3() { /* for deserialization */ }
    protected SubProfileV3(final String id, final String version, final String name, final String state) {
        this.id = id;
        this.version = version;
        // The ref is "id/version", e.g. "s/1". The deserialization constructor leaves it to be
        // filled from input.
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
        this.state = state;
    }

    @Override
    public int compareTo(final SubProfileV3<A, D> rhs) {
        // Orders by the string order of refs. Inside DataProfileV3's TreeSet, two subprofiles with
        // the same ref keep only the one added first.
        return this.ref.compareTo(rhs.ref);
    }

    // <editor-fold desc="getters">

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getRef() {
        return ref;
    }

    public String getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    // </editor-fold>

    void dontMakeFinal() { // NOSONAR
        this.properties = null;
        this.supportedAspects = null;
        this.datapoints = null;
    }

    /**
     * The string-based shape, which DataProfileV3 uses for its subprofiles set.
     */
    public static class Collapsed extends SubProfileV3<String, String> {

        Collapsed() { /* for deserialization */ }
        public Collapsed(String id, String version, String name, String state) {
            super(id, version, name, state);
        }

        // <editor-fold desc="getters">

        public List<String> getDatapoints() {
            return datapoints;
        }

        public List<String> getSupportedAspects() {
            return supportedAspects;
        }

        // </editor-fold>
    }

    public static class Expanded extends SubProfileV3<AspectV3, DatapointV3>  {

        Expanded() { /* for deserialization */ }
        public Expanded(String id, String version, String name, String state) {
            super(id, version, name, state);
        }

        // <editor-fold desc="getters">

        public List<DatapointV3> getDatapoints() {
            return datapoints;
        }

        public List<AspectV3> getSupportedAspects() {
            return supportedAspects;
        }

        // </editor-fold>
    }

}
