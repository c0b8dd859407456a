/*
 * Base for job configurations, holding three shared options. They are an optional auto-cancel date
 * and cancelable and mergeable flags, where null means the default applies. The generic Builder
 * lets subclass builders set these options on an instance of the subclass type.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.time.Instant;
import java.util.Date;

public abstract class JobConfigurationV3 {

    // parameters which can be set by the builder
    protected Date autoCancelAfter;
    protected Boolean cancelable;
    protected Boolean mergeable;

    // <editor-fold desc="getters">

    public Date getAutoCancelAfter() {
        return autoCancelAfter;
    }

    public boolean isCancelable() {
        // An unset flag counts as cancelable: null gives true.
        return cancelable == null ? true : cancelable;
    }

    public boolean isMergeable() {
        // An unset flag counts as not mergeable: null gives false.
        return mergeable == null ? false : mergeable;
    }

    // </editor-fold>

    public static class Builder<T extends JobConfigurationV3> extends AbstractBuilder<T> {

        public Builder(T job) {
            super(job);
        }

        public Builder<T> setAutoCancelAfter(final Instant instant) {
            // Converts the Instant to a Date, so a null instant throws.
            this.modify(target -> target.autoCancelAfter = Date.from(instant));
            return this;
        }

        public Builder<T> setCancelable(boolean cancelable) {
            // The parameter is primitive, so once this is called the field can never return to
            // null, even though the getter shows the same result.
            this.modify(target -> target.cancelable = cancelable);
            return this;
        }

        public Builder<T> setMergeable(boolean mergeable) {
            this.modify(target -> target.mergeable = mergeable);
            return this;
        }

    }

}
