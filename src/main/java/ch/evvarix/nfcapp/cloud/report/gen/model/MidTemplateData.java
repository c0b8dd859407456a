/*
 * Request body for createMidReport. It pairs an untyped data payload with a TemplateMetadata. Both
 * fields are set through setters. equals, hashCode and toString use both fields and delegate to
 * TemplateMetadata for the metadata part.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

public class MidTemplateData {
        /**
         * Declared as Object, so any value can be stored here. Equality and hashing then depend on
         * that value's own equals and hashCode.
         */
        private Object data;
        private TemplateMetadata metadata;

        @Override
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                }
                if ((obj == null) || (getClass() != obj
                    .getClass())) {
                        return false;
                }
                var midTemplateData = (MidTemplateData) obj;
                return (Objects.equals(metadata, midTemplateData.metadata)) && (Objects.equals(
                    data, midTemplateData.data));
        }

        @Override
        public int hashCode() {
                return Objects.hash(metadata, data);
        }

        public void setData(Object data) {
                this.data = data;
        }

        public void setMetadata(TemplateMetadata metadata) {
                this.metadata = metadata;
        }

        @Override
        public String toString() {
                // The multi-line toString of TemplateMetadata passes through toIndentedString, so
                // its lines nest under "metadata:".
                return "class MidTemplateData {\n" + "    metadata: " + toIndentedString(metadata) + "\n" + "    data: "
                    + toIndentedString(data) + "\n" + "}";
        }

        private String toIndentedString(Object o) {
                if (o == null) {
                        return "null";
                }
                return o.toString().replace("\n", "\n    ");
        }
}
