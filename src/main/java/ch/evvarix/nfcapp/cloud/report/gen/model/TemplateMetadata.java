/*
 * Metadata for a MID template: a template id, a language and a timezone, each set through a
 * setter. MidTemplateData nests it, and the equals, hashCode and toString of MidTemplateData
 * delegate to these methods for its metadata field.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

public class TemplateMetadata {
        private String language;
        private String templateId;
        private String timezone;

        /**
         * A field is matched when both values are null or both are equal strings. Two fresh
         * instances with nothing set are therefore equal.
         */
        @Override
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                }
                if ((obj == null) || (getClass() != obj
                    .getClass())) {
                        return false;
                }
                var templateMetadata = (TemplateMetadata) obj;
                return (Objects.equals(templateId, templateMetadata.templateId)) && (Objects.equals(
                    language, templateMetadata.language)) && (Objects.equals(timezone,
                    templateMetadata.timezone));
        }

        @Override
        public int hashCode() {
                // Hashes the same three fields that equals compares, so MidTemplateData hashing
                // stays consistent when this object is nested inside it.
                return Objects.hash(templateId, language, timezone);
        }

        public void setLanguage(String language) {
                this.language = language;
        }

        public void setTemplateId(String templateId) {
                this.templateId = templateId;
        }

        public void setTimezone(String timezone) {
                this.timezone = timezone;
        }

        @Override
        public String toString() {
                // Prints every field, including unset ones as "null". When nested, the parent
                // indents these lines.
                return "class TemplateMetadata {\n" + "    templateId: " + toIndentedString(
                    templateId) + "\n" + "    language: " + toIndentedString(language) + "\n" + "    timezone: " + toIndentedString(
                    timezone) + "\n" + "}";
        }

        private String toIndentedString(Object o) {
                if (o == null) {
                        return "null";
                }
                return o.toString().replace("\n", "\n    ");
        }
}
