/*
 * Carries one timeline entry for the client API: a timestamp, an event kind, and a free-form
 * details object that callers fill with one of the nested detail classes or any other value.
 * Equality and hashing use timestamp and type together, while ordering uses the timestamp alone,
 * so events sort chronologically. The nested detail holders are filled through setters, except the
 * subcomponent one, which is fixed at construction.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class TimelineEventV3 implements Comparable<TimelineEventV3> {

   private Date timestamp;
   private EventType type;
   /**
    * Typed as Object, so nothing in this class checks that the value matches the detail class
    * suggested by type; readers have to cast it themselves after checking type.
    */
   private Object details;

   public Object getDetails() {
      return details;
   }
   public Date getTimestamp() {
      return timestamp;
   }
   public EventType getType() {
      return type;
   }
   public void setDetails(Object details) {
      this.details = details;
   }
   public void setTimestamp(Date timestamp) {
      this.timestamp = timestamp;
   }
   public void setType(EventType type) {
      this.type = type;
   }


   public static enum EventType {
      METADATA_CHANGE,
      SOFTWARE_CHANGE,
      DATAPROFILE_CHANGE,
      OWNER_CHANGE,
      DEVICE_DATAPOINT_CHANGE,
      CONFIGURATION_CHANGE,
      SUBCOMPONENT_CHANGED
   }

   public static class OwnerChangeDetails {
      private String cause;
      private DisplayableResourceRefV3 owner;
      public String getCause() {
         return cause;
      }
      public DisplayableResourceRefV3 getOwner() {
         return owner;
      }
      public void setCause(String cause) {
         this.cause = cause;
      }
      public void setOwner(DisplayableResourceRefV3 owner) {
         this.owner = owner;
      }
   }

   public static class ConfigurationChangeDetails {
      private Boolean cloudControlEnabled;
      private String swUpdateMode;
      private Boolean swUpdateSupported;
      public Boolean getCloudControlEnabled() {
         return cloudControlEnabled;
      }
      public String getSwUpdateMode() {
         return swUpdateMode;
      }
      public Boolean getSwUpdateSupported() {
         return swUpdateSupported;
      }
      public void setCloudControlEnabled(Boolean cloudControlEnabled) {
         this.cloudControlEnabled = cloudControlEnabled;
      }
      public void setSwUpdateMode(String swUpdateMode) {
         this.swUpdateMode = swUpdateMode;
      }
      public void setSwUpdateSupported(Boolean swUpdateSupported) {
         this.swUpdateSupported = swUpdateSupported;
      }
   }

   public static class DataprofileChangeDetails {
      private DisplayableResourceRefV3 dataprofile;
      public DisplayableResourceRefV3 getDataprofile() {
         return dataprofile;
      }
      public void setDataprofile(DisplayableResourceRefV3 dataprofile) {
         this.dataprofile = dataprofile;
      }
   }

   public static class SoftwareChangeDetails {
      private DisplayableResourceRefV3 softwareVersion;
      public DisplayableResourceRefV3 getSoftwareVersion() {
         return softwareVersion;
      }
      public void setSoftwareVersion(DisplayableResourceRefV3 softwareVersion) {
         this.softwareVersion = softwareVersion;
      }
   }

   /**
    * Unlike the other detail holders it has no setters and no no-argument constructor, so all
    * three values are fixed when the object is built.
    */
   public static class SubcomponentChangedDetails {
      private final String slot;
      private final String state;
      private final ResourceRefV3.DeviceRefV3 reference;

      public SubcomponentChangedDetails(String slot, String state, ResourceRefV3.DeviceRefV3 reference) {
         this.slot = slot;
         this.state = state;
         this.reference = reference;
      }
      
      public ResourceRefV3.DeviceRefV3 getReference() {
         return reference;
      }

      public String getSlot() {
         return slot;
      }

      public String getState() {
         return state;
      }
   }

   public static class DatapointChangeDetails {

      /**
       * Datapoint values keyed by string; the map is stored as given, and a fresh object holds
       * null here rather than an empty map.
       */
      private Map<String, Object> values;
      private String writtenBy;

      public Map<String, Object> getValues() {
         return values;
      }
      public String getWrittenBy() {
         return writtenBy;
      }
      public void setValues(Map<String, Object> values) {
         this.values = values;
      }
      public void setWrittenBy(String writtenBy) {
         this.writtenBy = writtenBy;
      }
   }

   /**
    * details takes no part, so two events with the same timestamp and type are equal even when
    * their details differ.
    */
   @Override
   public boolean equals(Object o) {
      if (o instanceof TimelineEventV3) {
         TimelineEventV3 other = (TimelineEventV3)o;
         return Objects.equals(this.timestamp, other.timestamp) && Objects.equals(this.type, other.type);
      }
      else {
         return false;
      }
   }
   
   /**
    * Uses the same two fields as equals, so equal events get equal hash codes; a null timestamp or
    * type hashes without error through Objects.hash.
    */
   @Override
   public int hashCode() {
      return Objects.hash(this.timestamp, this.type);
   }
   
   /**
    * Looks only at the timestamp, so two events at the same instant but of different types return
    * 0 here while equals reports them as different.
    */
   @Override
   public int compareTo(TimelineEventV3 v) {
      // Value comparison, so the same instant, or null on both sides, gives 0 here.
      if (Objects.equals(this.timestamp, v.timestamp)) {
         return 0;
      }
      // events without a timestamp sort first
      else if (this.timestamp == null || (v.timestamp != null && this.timestamp.before(v.timestamp))) {
         return -1;
      }
      else {
         // Reached when this event is later than the other, or when only the other lacks a
         // timestamp, e.g. this at 10:00 and the other null gives 1.
         return 1;
      }
   }

   
}
