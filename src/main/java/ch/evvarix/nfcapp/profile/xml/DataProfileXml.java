/*
 * Holds one data profile as Jackson XML reads it. The id and version come from ProfileIdentity,
 * and the two lists are filled from their wrapper elements.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * Maps <dataprofile id="…" version="…"> with its <properties> and <subprofilerefs>.
 */
public class DataProfileXml extends ProfileIdentity {

    /**
     * Each <property> child inside the <properties> wrapper becomes one PropertyXml. The field
     * stays null when the wrapper is absent.
     */
    @JacksonXmlElementWrapper(localName = "properties")
    @JacksonXmlProperty(localName = "property")
    protected List<PropertyXml> properties;

    /**
     * Uses the same wrapper mapping for <subprofilerefs>. Each reference carries only an id and a
     * version.
     */
    @JacksonXmlElementWrapper(localName = "subprofilerefs")
    @JacksonXmlProperty(localName = "subprofileref")
    protected List<SubProfileRef> subProfileRefs;

    public List<PropertyXml> getProperties() {
        return properties;
    }

    public List<SubProfileRef> getSubProfileRefs() {
        return subProfileRefs;
    }

    public void setProperties(List<PropertyXml> properties) {
        this.properties = properties;
    }

    public void setSubProfileRefs(List<SubProfileRef> subProfileRefs) {
        this.subProfileRefs = subProfileRefs;
    }
}
