/*
 * Builds the name-to-value map used in JavaScript evaluations. For each device property, the value
 * comes from an override map first and from the configuration otherwise, and is then converted to
 * a script-friendly form. Values from the injected ConfigurationValueSource are merged last, so on
 * a key clash they replace the property value.
 */
package ch.evvarix.nfcapp.profile.javascript;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

/**
 * Collects device property values by property name, together with configuration metadata, for JavaScript evaluations.
 */
public final class PropertyValueCollector {
   private final ConfigurationValueSource metadata;

   public PropertyValueCollector(ConfigurationValueSource javascriptMetadata) {
      this.metadata = javascriptMetadata;
   }

   private Object getFallbackValue(DeviceProperty property, Configuration configuration) {
      return configuration.getValue(property);
   }

   /**
    * Returns the override when it is non-null. A key mapped to null falls through to the
    * configuration, the same as a missing key.
    */
   public final Object resolveValue(DeviceProperty deviceProperty, Map<DeviceProperty, ?> precedenceValues, Configuration fallbackConfiguration) {
      Object value = precedenceValues.get(deviceProperty);
      return value != null ? value : this.getFallbackValue(deviceProperty, fallbackConfiguration);
   }

   /**
    * Collects without overrides, so every value comes from the configuration.
    */
   public final Map<String, Object> collectValues(Set<DeviceProperty> deviceProperties, Configuration configuration) {
      return this.collectValuesWithPrecedence(deviceProperties, MapsKt.emptyMap(), configuration);
   }

   public final Map<String, Object> collectValuesWithPrecedence(Set<DeviceProperty> deviceProperties, Map<DeviceProperty, ?> deviceValues, Configuration configuration) {
      Map result = (Map)(new HashMap<String, Object>());
      Iterator i = deviceProperties.iterator();

      DeviceProperty property;
      while (i.hasNext()) {
         property = (DeviceProperty)i.next();
         Object value = this.resolveValue(property, deviceValues, configuration);
         // Integer properties of length 8 are cast to BigDecimal here and passed on as plain
         // strings, for example 1E+3 becomes "1000". A null stays null.
         if (property.getType() == PropertyType.INTEGER && property.getLength() == 8) {
            Object bigDe = value;
            if (bigDe != null)
               value = ((BigDecimal)bigDe).toPlainString();
            else
               value = null;
         }

         // Serial numbers are replaced by their short string form.
         if (value instanceof SerialNumber)
            value = ((SerialNumber)value).toShortString();

         // Values are keyed by property name, so if two properties share a name, only the one
         // visited later in the set's iteration order remains.
         result.put(property.getPropertyName(), value);
      }

      ((Map)result).putAll(this.metadata.collectConfigurationValues(configuration));
      return result;
   }
}
