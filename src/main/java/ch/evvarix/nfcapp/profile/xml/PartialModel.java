/*
 * Jackson XML mapping for a partialmodel root element holding lists of aspects, data profiles and
 * subprofiles plus a required version attribute. Each list is read from a wrapper element, for
 * example aspects, whose repeated children, here aspect, become the entries. Getters return the
 * fields as deserialized, so a missing wrapper can leave a list null rather than empty, unlike the
 * lazy list in Aspect.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement(localName = "partialmodel")
public class PartialModel {

    @JacksonXmlElementWrapper(localName = "aspects")
    @JacksonXmlProperty(localName = "aspect")
    private List<?> aspects;

    @JacksonXmlElementWrapper(localName = "dataprofiles")
    @JacksonXmlProperty(localName = "dataprofile")
    private List<DataProfileXml> dataprofiles;

    @JacksonXmlElementWrapper(localName = "subprofiles")
    @JacksonXmlProperty(localName = "subprofile")
    private List<SubProfile> subprofiles;

    @JacksonXmlProperty(isAttribute = true)
    @JsonProperty(value = "version", required = true)
    private String version;

    public List<?> getAspects() {
        return aspects;
    }

    public List<DataProfileXml> getDataprofiles() {
        return dataprofiles;
    }

    public List<SubProfile> getSubprofiles() {
        return subprofiles;
    }

    public String getVersion() {
        return version;
    }

    public void setAspects(List<?> aspects) {
        this.aspects = aspects;
    }

    public void setDataprofiles(List<DataProfileXml> dataprofiles) {
        this.dataprofiles = dataprofiles;
    }

    public void setSubprofiles(List<SubProfile> subprofiles) {
        this.subprofiles = subprofiles;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
