/*
 * Holds time-series data for a range given by from, to and resolution strings, as a list of
 * series, each tied to one datapoint id and holding timestamped values. The id lookup scans that
 * list, so it sees whatever list setSeries last stored.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimeseriesV3 {

   private String from;
   private String resolution;
   private String to;
   /**
    * Starts empty, so a lookup on a fresh object returns null instead of failing.
    */
   private List<Series> series = new ArrayList<>();

   public String getFrom() {
      return from;
   }
   public String getResolution() {
      return resolution;
   }
   /**
    * Linear scan with Objects.equals, so a null id matches a series whose id is null; with
    * duplicate ids findAny may return any match, and no match yields null.
    */
   public Series getSeries(String datapointId) {
      return series.stream().filter(series -> Objects.equals(series.datapointId, datapointId)).findAny().orElse(null);
   }
   public List<Series> getSeries() {
      return series;
   }
   public String getTo() {
      return to;
   }
   public void setFrom(String from) {
      this.from = from;
   }
   public void setResolution(String resolution) {
      this.resolution = resolution;
   }
   public void setSeries(List<Series> series) {
      this.series = series;
   }
   public void setTo(String to) {
      this.to = to;
   }

   public static class Datapoint {
      private String timestamp;
      private Object value;
      public String getTimestamp() {
         return timestamp;
      }
      public Object getValue() {
         return value;
      }
      public void setTimestamp(String timestamp) {
         this.timestamp = timestamp;
      }
      public void setValue(Object value) {
         this.value = value;
      }
   }

   public static class Series {
      private String aggregation;
      private String datapointId;
      /**
       * Starts as an empty list; each entry pairs a timestamp string with an untyped value, kept
       * in list order.
       */
      private List<Datapoint> values = new ArrayList<>();
      public String getAggregation() {
         return aggregation;
      }
      public String getDatapointId() {
         return datapointId;
      }
      public List<Datapoint> getValues() {
         return values;
      }
      public void setAggregation(String aggregation) {
         this.aggregation = aggregation;
      }
      public void setDatapointId(String datapointId) {
         this.datapointId = datapointId;
      }
      public void setValues(List<Datapoint> values) {
         this.values = values;
      }

   }

}
