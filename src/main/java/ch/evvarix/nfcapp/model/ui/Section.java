/*
 * One titled group of display parameters on a screen, read from the profile JSON or assembled with
 * Builder. It carries an expansion mode and an optional script that decides visibility, and it
 * exposes that script through VisibilityProvider. Validation requires at least one parameter, and
 * getExpertMode derives the section's expert flag from its parameters.
 */
package ch.evvarix.nfcapp.model.ui;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.profile.validation.ValidSection;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotEmpty;

@ValidSection
@JsonDeserialize
public class Section implements VisibilityProvider {
    @JsonProperty
    private TranslatedString title;
    @NotEmpty
    @Valid
    private List<DisplayParameter> parameters = Collections.emptyList();
    private Expansion expansion = Expansion.DISABLED;
    @Valid
    private JavaScriptFunction isVisible;

    public Expansion getExpansion() {
        return expansion;
    }

    /**
     * True only when every parameter is expert-only. A single non-expert parameter makes the whole
     * section non-expert, and an empty list yields true.
     */
    public boolean getExpertMode() {
        for (DisplayParameter parameter : parameters) {
            if (!parameter.getExpertMode()) {
                return false;
            }
        }
        return true;
    }

    public JavaScriptFunction getIsVisible() {
        return isVisible;
    }

    public List<DisplayParameter> getParameters() {
        return parameters;
    }

    public TranslatedString getTitle() {
        return title;
    }

    @Override
    public JavaScriptFunction isVisible() {
        return getIsVisible();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("title", title)
                .add("parameters", parameters)
                .add("expansion", expansion)
                .add("isVisible", isVisible)
                .toString();
    }

    public enum Expansion {
        @JsonProperty("disabled")
        DISABLED,
        @JsonProperty("expanded")
        EXPANDED,
        @JsonProperty("collapsed")
        COLLAPSED;

        /**
         * Only DISABLED turns expansion off; EXPANDED and COLLAPSED both count as enabled.
         */
        public boolean isEnabled() {
            return this != DISABLED;
        }
    }

    @Keep
    public static class Builder {

        private final List<DisplayParameter> parameters = new ArrayList<>();
        private TranslatedString title;
        private Expansion expansion = Expansion.DISABLED;
        private JavaScriptFunction isVisible;

        public Builder addParameter(DisplayParameter param) {
            parameters.add(param);
            return this;
        }

        /**
         * The builder's own list goes to the section without copying. Parameters added to the
         * builder after build therefore also appear in that section, and a builder reused for two
         * sections makes them share one list.
         */
        public Section build() {
            Section section = new Section();
            section.title = title;
            section.parameters = parameters;
            section.expansion = expansion;
            section.isVisible = isVisible;
            return section;
        }

        public Builder setExpansion(Expansion expansion) {
            this.expansion = expansion;
            return this;
        }

        public Builder setIsVisible(JavaScriptFunction isVisible) {
            this.isVisible = isVisible;
            return this;
        }

        public Builder setTitle(TranslatedString title) {
            this.title = title;
            return this;
        }
    }
}
