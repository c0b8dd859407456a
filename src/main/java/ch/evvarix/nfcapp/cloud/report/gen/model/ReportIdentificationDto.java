/*
 * Identifies one stored report by its ReportType and id. createMidReport returns one of these and
 * getReportList returns a list of them. The class declares only getters, and equals, hashCode and
 * toString each use both fields.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

public class ReportIdentificationDto {
        /**
         * Together with id, this is what getReport needs for its two path segments.
         */
        private ReportType reportType;

        /**
         * Report ID
         */
        private String id;

        @Override
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                }
                if ((obj == null) || (getClass() != obj
                    .getClass())) {
                        return false;
                }
                var reportIdentificationDto = (ReportIdentificationDto) obj;
                // reportType is an enum, so Objects.equals compares it by identity. Two instances
                // whose fields are both null count as equal.
                return (Objects.equals(reportType, reportIdentificationDto.reportType)) && (Objects.equals(
                    id, reportIdentificationDto.id));
        }

        public String getId() {
                return id;
        }

        public ReportType getReportType() {
                return reportType;
        }

        @Override
        public int hashCode() {
                // Uses the same two fields as equals, which keeps hashing consistent with
                // equality.
                return Objects.hash(reportType, id);
        }

        @Override
        public String toString() {
                // Null fields print as "null", so an unfilled instance can still be printed.
                return "class ReportIdentificationDto {\n" + "    reportType: " + toIndentedString(
                    reportType) + "\n" + "    id: " + toIndentedString(id) + "\n" + "}";
        }

        private String toIndentedString(Object o) {
                if (o == null) {
                        return "null";
                }
                return o.toString().replace("\n", "\n    ");
        }
}
