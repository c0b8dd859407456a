/*
 * Jackson XML mapping for an aspect element: the aspect name is a required attribute, and its
 * aspectvalue children, each a feature and value pair, sit directly under it without a wrapper
 * element.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

public class Aspect {

    @JsonProperty(required = true, value = "aspect")
    @JacksonXmlProperty(isAttribute = true)
    protected String aspect;

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "aspectvalue")
    protected List<FeatureValue> aspectvalues;

    public String getAspect() {
        return aspect;
    }

    /**
     * Created lazily so callers get an empty list rather than null when no aspectvalue element was
     * present.
     */
    public List<FeatureValue> getAspectvalues() {
        if (aspectvalues == null) {
            aspectvalues = new ArrayList<FeatureValue>();
        }
        return this.aspectvalues;
    }
}
