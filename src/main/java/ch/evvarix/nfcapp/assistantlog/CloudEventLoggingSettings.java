/*
 * Holds an immutable logging switch plus an optional context whose string value goes with logged
 * events. The two shared instances, enabled and disabled, carry no context. The Companion builder
 * returns those shared instances or makes new enabled ones with a context, wrapping plain strings
 * in SimpleContext. Equality and hashing depend on both the flag and the context.
 */
package ch.evvarix.nfcapp.assistantlog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CloudEventLoggingSettings {
   /**
    * Callers reach the builder through this field, because the builder's no-argument constructor
    * is private.
    */
   public static final CloudEventLoggingSettingsBuilder Companion = new CloudEventLoggingSettingsBuilder(null);
   /**
    * Passing mask 2 makes the bridge constructor drop the context argument, so both shared
    * instances have a null context.
    */
   private static final CloudEventLoggingSettings disabledSettings = new CloudEventLoggingSettings(false, null, 2, null);
   private static final CloudEventLoggingSettings enabledSettings = new CloudEventLoggingSettings(true, null, 2, null);
   private final boolean enabled;
   private final CloudEventLoggingSettings.CloudEventContext context;

   public CloudEventLoggingSettings(boolean enabled, CloudEventLoggingSettings.CloudEventContext context) {
      this.enabled = enabled;
      this.context = context;
   }

   // Leaves the context unset when bit 2 of the mask is set
   public CloudEventLoggingSettings(boolean enabled, CloudEventLoggingSettings.CloudEventContext context, int mask, DefaultConstructorMarker marker) {
      // Example: mask 2 gives 2 & 2 = 2, which is non-zero, so the context becomes null; mask 0
      // keeps whatever context was passed.
      this(enabled, (mask & 2) != 0 ? null : context);
   }

   public static final CloudEventLoggingSettings getDisabledSettings() {
      return disabledSettings;
   }

   public static final CloudEventLoggingSettings getEnabledSettings() {
      return enabledSettings;
   }

   public final CloudEventLoggingSettings.CloudEventContext getContext() {
      return this.context;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof CloudEventLoggingSettings) {
            CloudEventLoggingSettings settings = (CloudEventLoggingSettings)other;
            // Intrinsics.areEqual treats two null contexts as equal, so a new
            // CloudEventLoggingSettings(true, null) equals the shared enabled instance.
            if (this.enabled == settings.enabled && Intrinsics.areEqual(this.context, settings.context)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      boolean enabled = this.enabled;
      int result;
      if (enabled) {
         result = 1;
      } else {
         result = 0;
      }

      // The hash is flag * 31 plus the context hash, so enabled with no context gives 31 and
      // disabled with no context gives 0.
      result *= 31;
      CloudEventLoggingSettings.CloudEventContext context = this.context;
      int contextHash;
      if (context != null) {
         contextHash = context.hashCode();
      } else {
         contextHash = 0;
      }

      return result + contextHash;
   }

   @Override
   public String toString() {
      return "CloudEventLoggingSettings(enabled=" + this.enabled + ", context=" + this.context + ")";
   }

   /**
    * Supplies the string that identifies the context; SimpleContext is the implementation that the
    * builder creates.
    */
   public interface CloudEventContext {
      String getValue();
   }

   /**
    * Two SimpleContext objects are equal when their values are equal, including when both values
    * are null; a null value hashes to 0.
    */
   public static final class SimpleContext implements CloudEventLoggingSettings.CloudEventContext {
      private final String value;

      public SimpleContext(String value) {
         this.value = value;
      }

      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof CloudEventLoggingSettings.SimpleContext) {
               CloudEventLoggingSettings.SimpleContext context = (CloudEventLoggingSettings.SimpleContext)other;
               if (Intrinsics.areEqual(this.getValue(), context.getValue())) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public String getValue() {
         return this.value;
      }

      @Override
      public int hashCode() {
         String value = this.getValue();
         int result;
         if (value != null) {
            result = value.hashCode();
         } else {
            result = 0;
         }

         return result;
      }

      @Override
      public String toString() {
         return "SimpleContext(value=" + this.getValue() + ")";
      }
   }

   public static final class CloudEventLoggingSettingsBuilder {
      private CloudEventLoggingSettingsBuilder() {
      }

      public CloudEventLoggingSettingsBuilder(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Always builds a fresh enabled instance rather than returning the shared one; it equals the
       * shared enabled instance only when the context is null.
       */
      public final CloudEventLoggingSettings enableWithContext(CloudEventLoggingSettings.CloudEventContext context) {
         return new CloudEventLoggingSettings(true, context);
      }

      /**
       * A null string still produces a non-null SimpleContext, so the result never equals the
       * shared enabled instance.
       */
      public final CloudEventLoggingSettings enableWithValue(String context) {
         return this.enableWithContext(new CloudEventLoggingSettings.SimpleContext(context));
      }

      /**
       * Both getters return the same cached objects on every call, so identity comparison with
       * them works.
       */
      public final CloudEventLoggingSettings getDisabled() {
         return CloudEventLoggingSettings.getDisabledSettings();
      }

      public final CloudEventLoggingSettings getEnabled() {
         return CloudEventLoggingSettings.getEnabledSettings();
      }
   }
}
