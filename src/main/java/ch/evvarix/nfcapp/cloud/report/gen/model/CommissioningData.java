/*
 * Request body for createCommissioningReport. It holds a free-form data map, a data profile id, a
 * language, a timestamp, a timezone and a units map. Values are written only through setters.
 * equals and hashCode cover all six fields, and toString prints them with nested multi-line values
 * indented under their labels.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CommissioningData {

        /**
         * data and units start as empty maps, so they are non-null until a setter replaces them.
         * Each setter stores the given reference as is, including null.
         */
        private Map<String, Object> data = new HashMap<>();
        private String dataprofileId;
        private String language;
        /**
         * Boxed Long, so the timestamp can stay null when it is not set.
         */
        private Long timestamp;
        private String timezone;
        private Map<String, String> units = new HashMap<>();

        @Override
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                }
                // Comparing getClass instead of using instanceof means an instance of a subclass
                // never equals a CommissioningData. This keeps equals symmetric.
                if ((obj == null) || (getClass() != obj
                    .getClass())) {
                        return false;
                }
                var commissioningData = (CommissioningData) obj;
                // Maps are compared by content, so two instances with equal entries in data and
                // units are equal even when they are different map objects.
                return (Objects.equals(dataprofileId, commissioningData.dataprofileId)) && (Objects.equals(
                    timestamp, commissioningData.timestamp)) && (Objects.equals(language,
                    commissioningData.language)) && (Objects.equals(timezone, commissioningData.timezone)) && (Objects
                    .equals(units, commissioningData.units)) && (Objects.equals(data, commissioningData.data));
        }

        @Override
        public int hashCode() {
                // Uses the same six fields as equals, so equal objects always produce equal hash
                // codes.
                return Objects.hash(dataprofileId, timestamp, language, timezone, units, data);
        }

        /**
         * The caller's map is kept by reference, so later changes to it also change this object's
         * equals and hashCode results.
         */
        public void setData(Map<String, Object> data) {
                this.data = data;
        }

        public void setDataprofileId(String dataprofileId) {
                this.dataprofileId = dataprofileId;
        }

        public void setLanguage(String language) {
                this.language = language;
        }

        public void setTimestamp(Long timestamp) {
                this.timestamp = timestamp;
        }

        public void setTimezone(String timezone) {
                this.timezone = timezone;
        }

        public void setUnits(Map<String, String> units) {
                this.units = units;
        }

        @Override
        public String toString() {
                return "class CommissioningData {\n" + "    dataprofileId: " + toIndentedString(
                    dataprofileId) + "\n" + "    timestamp: " + toIndentedString(timestamp) + "\n" + "    language: " + toIndentedString(
                    language) + "\n" + "    timezone: " + toIndentedString(timezone) + "\n" + "    units: " + toIndentedString(
                    units) + "\n" + "    data: " + toIndentedString(data) + "\n" + "}";
        }

        /**
         * Pushes each continuation line four spaces right, so that nested output lines up under
         * its field label. For example, "a\nb" becomes "a\n    b". A null value prints as the text
         * "null".
         */
        private String toIndentedString(Object o) {
                if (o == null) {
                        return "null";
                }
                return o.toString().replace("\n", "\n    ");
        }
}
