/*
 * Holds one datapoint read from XML: its id attribute and the Aspect entries from the <aspects>
 * wrapper, with plain getters and setters for Jackson.
 */
package ch.evvarix.nfcapp.profile.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * Maps <datapoint id="…"><aspects><aspect aspect="…">…</aspect></aspects></datapoint>.
 */
public class Datapoint {

    /**
     * Read from the id attribute rather than from a child element.
     */
    @JacksonXmlProperty(isAttribute = true)
    protected String id;

    /**
     * Each <aspect> child inside <aspects> becomes one Aspect. The field stays null if <aspects>
     * is missing.
     */
    @JacksonXmlElementWrapper(localName = "aspects")
    @JacksonXmlProperty(localName = "aspect")
    protected List<Aspect> aspects;

    public String getId() {
        return id;
    }

    public List<Aspect> getAspects() {
        return aspects;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAspects(List<Aspect> aspects) {
        this.aspects = aspects;
    }
}
