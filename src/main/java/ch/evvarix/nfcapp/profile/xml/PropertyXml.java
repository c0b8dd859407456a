/*
 * Holds one key and value pair from a data profile as two strings, both taken from XML attributes.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Maps <property key="dhv" value="0x04"/> inside a data profile.
 */
public class PropertyXml {

    /**
     * Kept as a string, with no parsing or validation here.
     */
    @JacksonXmlProperty(isAttribute = true)
    protected String key;

    /**
     * The raw attribute text, such as "0x04", which is not parsed here.
     */
    @JacksonXmlProperty(isAttribute = true)
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
