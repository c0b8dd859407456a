/*
 * Pairs an immutable property value with its dirty flag and is Serializable, so ConfigurationImpl
 * can place it in a Bundle. The constructor accepts null or an instance of String, SerialNumber or
 * BigDecimal and throws RuntimeException for anything else.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PropertyValue implements Serializable {
    private static final Class[] SUPPORTED_CLASSES = new Class[] {
            String.class, SerialNumber.class, BigDecimal.class,
    };

    private final Object value;
    private final boolean dirty;

    public PropertyValue(Object value, boolean dirty) {
        validateValue(value);
        this.value = value;
        this.dirty = dirty;
    }

    private void validateValue(Object value) {
        if (value == null) {
            return;
        }

        for (Class supportedClass : SUPPORTED_CLASSES) {
            // Checked with isInstance, so subclasses of the listed types pass as well.
            if (supportedClass.isInstance(value)) {
                return;
            }
        }

        throw new RuntimeException("Unsupported object class " + value.getClass().getName());
    }

    public Object getValue() {
        return value;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("propertyValue", value).add("dirty", dirty)
                .toString();
    }
}
