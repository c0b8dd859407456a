/*
 * Wraps a non-null string that identifies an app instance. Jackson writes it as the bare string
 * through @JsonValue and reads it back through the static create method marked @JsonCreator. The
 * no-argument constructor generates a new value of the form "APP:" followed by a random UUID.
 * Equality, hashing and toString depend only on that string.
 */
package ch.evvarix.nfcapp.model.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class AppInstanceId {
    public static final AppInstanceId.Companion Companion = new AppInstanceId.Companion(null);
    @JsonValue
    private final String value;

    @JsonCreator
    @kotlin.jvm.JvmStatic
    public static final AppInstanceId create(String value) {
        // Delegates to the nested Companion, so both creation paths apply the same null check
        // before constructing.
        return Companion.create(value);
    }

    public final String getValue() {
        return this.value;
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof AppInstanceId) {
                AppInstanceId other = (AppInstanceId)o;
                if(Intrinsics.areEqual(this.value, other.value)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String value = this.value;
        // The field is final and set only by the constructor, which rejects null, so in practice
        // this returns the string's own hash.
        return value != null?value.hashCode():0;
    }

    public String toString() {
        return this.value;
    }

    public AppInstanceId(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    public AppInstanceId() {
        // Each call draws a fresh random UUID, so two generated ids collide only with negligible
        // probability.
        this("APP:" + UUID.randomUUID());
    }

    public static final class Companion {
        @JsonCreator
        @kotlin.jvm.JvmStatic
        public final AppInstanceId create(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
             return new AppInstanceId(value);
        }

        private Companion() {
        }

        // overload taking Kotlin's constructor marker
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
