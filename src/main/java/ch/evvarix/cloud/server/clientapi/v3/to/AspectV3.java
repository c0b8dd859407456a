/*
 * Holds one aspect as a comparable value. Its id and version are joined into a ref, and that ref
 * alone decides ordering. It also carries a list of named features and a free-form property map.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AspectV3 implements Comparable<AspectV3> {

    private String id;
    private String version;
    private String ref;

    private String name;

    private List<Feature> features = new ArrayList<>();
    private Map<String, String> properties = new HashMap<>();

    AspectV3() { /* for deserialization */ }
    public AspectV3(final String id, final String version, final String name) {
        this.id = id;
        this.version = version;
        // The ref is the id and version joined by a slash, so id "temp" with version "2" gives
        // "temp/2". The package-private constructor does not set the ref here.
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
    }

    @Override
    public int compareTo(final AspectV3 rhs) {
        // Uses plain string order on the ref, so "temp/10" sorts before "temp/2". A TreeSet of
        // aspects treats two aspects with equal refs as one entry, and a null ref throws
        // NullPointerException.
        return this.ref.compareTo(rhs.ref);
    }

    // <editor-fold desc="getters">

    public List<Feature> getFeatures() {
        return features;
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

    public String getVersion() {
        return version;
    }

    // </editor-fold>

    void dontMakeFinal() { // NOSONAR
        this.properties = null;
        this.features = null;
    }

    /**
     * A feature is a name plus a flag saying whether it is optional. The no-argument constructor
     * leaves the name null and the flag false.
     */
    public static class Feature {

        private String name;
        private boolean optional;

        Feature() {
        }

        public Feature(final String name, final boolean optional) {
            this.name = name;
            this.optional = optional;
        }

        public String getName() {
            return name;
        }

        public boolean isOptional() {
            return optional;
        }
    }

}
