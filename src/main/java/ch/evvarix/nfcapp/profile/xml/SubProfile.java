/*
 * Jackson XML mapping for a subprofile element, adding to the inherited identity its aspect
 * references and datapoints, each read from a wrapper element with repeated children. Both lists
 * are marked required in the property metadata.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement(localName = "subprofile")
public class SubProfile extends ProfileIdentity {

    /**
     * The aspect references use a wildcard element type, so their entries are not bound to a
     * specific class here.
     */
    @JsonProperty(required = true)
    @JacksonXmlElementWrapper(localName = "aspects")
    @JacksonXmlProperty(localName = "aspectref")
    protected List<?> aspects;

    @JsonProperty(required = true)
    @JacksonXmlElementWrapper(localName = "datapoints")
    @JacksonXmlProperty(localName = "datapoint")
    protected List<Datapoint> datapoints;

    public List<?> getAspects() {
        return aspects;
    }

    public List<Datapoint> getDatapoints() {
        return datapoints;
    }

    public void setAspects(List<?> aspects) {
        this.aspects = aspects;
    }

    public void setDatapoints(List<Datapoint> datapoints) {
        this.datapoints = datapoints;
    }
}
