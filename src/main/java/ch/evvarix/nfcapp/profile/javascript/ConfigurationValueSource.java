package ch.evvarix.nfcapp.profile.javascript;

import ch.evvarix.nfcapp.model.config.Configuration;

import java.util.Map;

/**
 * A configuration value source is able to extract values to be used in JavaScript evaluations.
 */
public interface ConfigurationValueSource {

    /**
     * PropertyValueCollector merges these keys over the property values, replacing any property
     * with the same name.
     */
    Map<String, Object> collectConfigurationValues(Configuration configuration);
}
