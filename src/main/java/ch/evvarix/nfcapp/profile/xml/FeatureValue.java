/*
 * Jackson XML mapping for one feature value: the required feature attribute names the feature and
 * the element's text content becomes the value.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

public class FeatureValue {

    @JsonProperty(required = true, value = "feature")
    @JacksonXmlProperty(isAttribute = true)
    protected String feature;

    @JacksonXmlText
    protected String value;

    public String getFeature() {
        return feature;
    }

    public String getValue() {
        return value;
    }
}
