/*
 * Pairs a map of device property values with a map of display parameter values. The constructor
 * stores the given maps and the getters return them unchanged, so changes made through any holder
 * of those maps show through. toString renders both maps as readable text.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.DeviceProperty;

import java.util.Collections;
import java.util.Map;

public class ConfigurationValues {

    public static final ConfigurationValues EMPTY = new ConfigurationValues(
            Collections.emptyMap(), Collections.emptyMap());

    private final Map<DeviceProperty, Object> propertyValues;
    private final Map<DisplayParameter, Object> parameterValues;

    public ConfigurationValues(Map<DeviceProperty, Object> propertyValues, Map<DisplayParameter, Object> parameterValues) {
        this.propertyValues = propertyValues;
        this.parameterValues = parameterValues;
    }

    public Map<DeviceProperty, Object> getPropertyValues() {
        return propertyValues;
    }

    public Map<DisplayParameter, Object> getParameterValues() {
        return parameterValues;
    }

    @Override
    public String toString() {

        // Only when both maps are empty is "<empty>" returned; if just one is empty, its section
        // label still appears with no entries. Example: property x mapped to 5 with no parameters
        // gives "device properties: x -> 5 ; display parameters: ", with a space after each entry.
        if (propertyValues.entrySet().isEmpty() && parameterValues.entrySet().isEmpty())
            return "<empty>";

        StringBuilder result = new StringBuilder("device properties: ");
        for (Map.Entry<DeviceProperty, Object> entry : propertyValues.entrySet()) {
            result.append(entry.getKey().getPropertyName());
            result.append(" -> ");
            result.append(String.valueOf(entry.getValue()));
            result.append(' ');
        }
        result.append("; display parameters: ");
        for (Map.Entry<DisplayParameter, Object> entry : parameterValues.entrySet()) {
            result.append(entry.getKey().getName());
            result.append(" -> ");
            result.append(String.valueOf(entry.getValue()));
            result.append(' ');
        }
        return result.toString();
    }
}
