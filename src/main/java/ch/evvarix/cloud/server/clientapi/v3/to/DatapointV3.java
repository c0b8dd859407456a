/*
 * Represents a datapoint identified by id, plus the definedBy string and a map of feature values.
 * The TreeMap keeps the feature values sorted by key, and datapoints are ordered among themselves
 * by id alone.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;
import java.util.TreeMap;

public class DatapointV3 implements Comparable<DatapointV3> {

    private String id;
    private String definedBy;

    private Map<String, String> featureValues = new TreeMap<>();

    DatapointV3() { /* for deserialization */ }
    public DatapointV3(final String id, final String definedBy) {
        this.id = id;
        this.definedBy = definedBy;
    }

    /**
     * After this call getDefinedBy returns null, while the id and feature values stay.
     */
    public void clearDefinedBy() {
        this.definedBy = null;
    }

    @Override
    public int compareTo(final DatapointV3 rhs) {
        return this.id.compareTo(rhs.id);
    }

    // <editor-fold desc="getters">

    public String getDefinedBy() {
        return definedBy;
    }

    public Map<String, String> getFeatureValues() {
        return featureValues;
    }

    public String getId() {
        return id;
    }

    // </editor-fold>

    // <editor-fold desc="setters">

    public void setFeatureValues(final Map<String, String> featureValues) {
        // Stores the map reference exactly as given. A caller passing a HashMap therefore loses
        // key ordering, and null is accepted.
        this.featureValues = featureValues;
    }

    public void setId(final String id) {
        this.id = id;
    }

    // </editor-fold>

    void dontMakeFinal() { // NOSONAR
        this.featureValues = null;
    }

}
