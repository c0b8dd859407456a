/*
 * Describes a data profile by its id, version, derived ref, name, state and properties. It also
 * holds sorted sets of subprofile refs, aspects, collapsed subprofiles, datapoints and aggregated
 * aspect names. Every set is a TreeSet, so entries keep their natural order and entries that
 * compare as equal collapse into one. Two methods null out separate groups of these fields, and
 * afterwards the matching getters return null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class DataProfileV3 implements Comparable<DataProfileV3> {

    private String id;
    private String version;
    private String ref;

    private String name;
    private String state;
    private Map<String, String> properties = new HashMap<>();

    /**
     * The String sets sort lexically. Aspects and subprofiles sort by ref and datapoints sort by
     * id, as their compareTo methods define.
     */
    private SortedSet<String> subprofileRefs = new TreeSet<>();
    private SortedSet<AspectV3> aspects = new TreeSet<>();
    private SortedSet<SubProfileV3.Collapsed> subprofiles = new TreeSet<>();
    private SortedSet<DatapointV3> datapoints = new TreeSet<>();
    private SortedSet<String> aggregatedSupportedAspects = new TreeSet<>();

    DataProfileV3() { /* for deserialization */ }
    public DataProfileV3(final String id, final String version, final String name, final String state) {
        this.id = id;
        this.version = version;
        // Builds the same slash-joined ref as the other types, e.g. id "p" and version "1" give
        // "p/1".
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
        this.state = state;
    }

    @Override
    public int compareTo(final DataProfileV3 rhs) {
        // Only refs are compared, so name, state and contents have no effect on order.
        return this.ref.compareTo(rhs.ref);
    }

    // <editor-fold desc="getters">

    public SortedSet<String> getAggregatedSupportedAspects() {
        return aggregatedSupportedAspects;
    }

    public SortedSet<AspectV3> getAspects() {
        return aspects;
    }

    public SortedSet<DatapointV3> getDatapoints() {
        return datapoints;
    }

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

    public SortedSet<String> getSubprofileRefs() {
        return subprofileRefs;
    }

    public SortedSet<SubProfileV3.Collapsed> getSubprofiles() {
        return subprofiles;
    }

    public String getVersion() {
        return version;
    }

    // </editor-fold>

    public void makeUnexpanded() {
        // Drops the three expanded collections. Properties, subprofileRefs and
        // aggregatedSupportedAspects stay as they are.
        this.aspects = null;
        this.subprofiles = null;
        this.datapoints = null;
    }

    public void removeSubprofileRefs() {
        // Drops properties, subprofile refs and aggregated aspects but leaves the expanded sets.
        // The two methods clear disjoint groups, so calling both leaves only the scalar fields.
        this.properties = null;
        this.subprofileRefs = null;
        this.aggregatedSupportedAspects = null;
    }

    void dontMakeFinal() { // NOSONAR
        this.properties = null;
        this.aspects = null;
        this.subprofiles = null;
        this.datapoints = null;
        this.subprofileRefs = null;
        this.aggregatedSupportedAspects = null;
    }

}
