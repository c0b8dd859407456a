/*
 * Root of a UI profile: screens, named display parameters, translated strings and optional
 * per-feature configurations. Jackson fills it from JSON with the device profile injected, or
 * Builder assembles it in code. Parameters arrive as a JSON list but are kept in a name-keyed map,
 * which serves getParameter lookups such as those resolveTrending makes. The name is not read from
 * JSON and may be set once afterwards. log dumps the profile as pretty JSON line by line, and
 * EMPTY_UI_PROFILE offers a ready instance with one empty screen.
 */
package ch.evvarix.nfcapp.model.ui;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.validation.ValidUiProfile;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * When the profile is written as JSON, as log does, formatVersion, strings and parameters come
 * first and the remaining properties follow.
 */
@SuppressWarnings("unused")
@ValidUiProfile
@JsonPropertyOrder({
        "formatVersion",
        "strings",
        "parameters"
})
@JsonDeserialize
public class UiProfile {
    // Shared instance. Its screens list is immutable, but its parameter map stays mutable, and
    // setParameters on it would add entries seen by every user.
    public static final UiProfile EMPTY_UI_PROFILE;

    public static final String FORMAT_VERSION_PROPERTY = "formatVersion";

    // Entries are whole strings in X.Y form. "0.10" is listed separately from "0.1", which is
    // absent.
    public static final List<String> COMPATIBLE_FORMAT_VERSIONS = ImmutableList.of("0.6", "0.7", "0.8", "0.9", "0.10", "0.11");

    private static final TaggedLogger LOG = new TaggedLogger(UiProfile.class);

    // Must be present and have the form digits, dot, digits: "0.11" passes, while "1" and "0.11.2"
    // fail.
    @NotNull
    @Pattern(regexp = "\\d+\\.\\d+",
            message = "formatVersion must follow pattern X.Y")
    String formatVersion;

    private String deviceDescription;
    private String name;
    @Valid
    @JsonProperty("displayApp")
    DisplayAppConfiguration displayAppConfiguration;
    DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;
    @Valid
    ResetAndRestartConfiguration resetAndRestartConfiguration;

    // When read from JSON this list is an ImmutableList, but a built profile holds the builder's
    // mutable ArrayList.
    @JsonDeserialize(as = ImmutableList.class)
    private List<String> releaseCodeModules = Collections.emptyList();
    @JsonProperty("configuredWorkflows")
    @Valid
    List<ConfigurableWorkflowConfiguration> configuredWorkflows = Collections.emptyList();
    @Valid
    List<TranslatedString> strings = Collections.emptyList();
    // Name-keyed and insertion-ordered. setParameters fills it from JSON, or the builder's map
    // replaces it.
    Map<String, DisplayParameter> parameters = new LinkedHashMap<>();
    @Valid
    @NotEmpty
    List<Screen> screens = Collections.emptyList();
    @Valid
    Screen configurableMenuOption = null;
    @Valid
    MidReportConfiguration midReportConfiguration;
    @Valid
    CalibrationConfiguration calibrationConfiguration;
    @Valid
    MidActivationConfiguration midActivationConfiguration;

    // Injected by Jackson during deserialization rather than read from the JSON, and fixed for the
    // profile's lifetime.
    private final DeviceProfile deviceProfile;

    static {
        // Built with an empty device profile. The single EMPTY_SCREEN keeps screens non-empty, as
        // @NotEmpty on screens demands.
        EMPTY_UI_PROFILE = new UiProfile(DeviceProfile.deviceProfile().build());
        EMPTY_UI_PROFILE.screens = ImmutableList.of(Screen.EMPTY_SCREEN);
    }

    public UiProfile(@JacksonInject DeviceProfile deviceProfile) {
        this.deviceProfile = deviceProfile;
    }

    public CalibrationConfiguration getCalibrationConfiguration() {
        return calibrationConfiguration;
    }

    public Screen getConfigurableMenuOption() {
        return configurableMenuOption;
    }

    public List<ConfigurableWorkflowConfiguration> getConfigurableWorkflows() {
        return configuredWorkflows;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public DigitalOwnershipWorkflowConfiguration getDigitalOwnershipWorkflowConfiguration() {
        return digitalOwnershipWorkflowConfiguration;
    }

    public DisplayAppConfiguration getDisplayAppConfiguration() {
        return displayAppConfiguration;
    }

    @JsonProperty(FORMAT_VERSION_PROPERTY)
    public String getFormatVersion() {
        return formatVersion;
    }

    public MidActivationConfiguration getMidActivationConfiguration() {
        return midActivationConfiguration;
    }

    public MidReportConfiguration getMidReportConfiguration() {
        return midReportConfiguration;
    }

    public String getName() {
        return name;
    }

    // Returns null for a name that is not in the map, such as a misspelt parameter name in a
    // trending configuration.
    public DisplayParameter getParameter(String name) {
        return parameters.get(name);
    }

    // Returns a fresh immutable copy on each call, in insertion order. The @Valid here makes Bean
    // Validation cascade into the parameters, since the map field has no @Valid of its own.
    @Valid
    public List<DisplayParameter> getParameters() {
        return ImmutableList.copyOf(parameters.values());
    }

    public List<String> getReleaseCodeModules() {
        return releaseCodeModules;
    }

    public ResetAndRestartConfiguration getResetAndRestartConfiguration() {
        return resetAndRestartConfiguration;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public List<TranslatedString> getStrings() {
        return strings;
    }

    public boolean hasConfigurableMenuOption() {
        return configurableMenuOption != null;
    }

    public boolean hasParameter(String name) {
        return parameters.containsKey(name);
    }

    // Null fields and null map values are left out of the dump. Each line of the pretty JSON goes
    // out as its own debug entry, and a serialization error is logged rather than thrown.
    public void log() {
        try {
            final ObjectMapper mapper = new ObjectMapper()
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
            final String prettyJson = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
            for (String line : Splitter.on(CharMatcher.is('\n')).split(prettyJson)) {
                LOG.debug("%s", line);
            }
        } catch (JsonProcessingException e) {
            LOG.errorWithException(e, "Error while logging UI profile");
        }
    }

    @JsonIgnore
    public void setName(String name) {
        // Throws IllegalStateException if a name is already present, including one set through the
        // builder.
        Preconditions.checkState(this.name == null,
                "setName was already called before but may only be called once");
        this.name = name;
    }

    @JsonProperty
    public void setParameters(List<DisplayParameter> parameters) {
        // Entries are added to the existing map rather than replacing it. A later parameter with
        // an already seen name replaces the earlier one but keeps its original position.
        for (DisplayParameter param : parameters) {
            this.parameters.put(param.getName(), param);
        }
    }

    @Override
    public String toString() {
        // Only four fields appear here; the other configurations are left out.
        return MoreObjects.toStringHelper(this)
                .add("formatVersion", formatVersion)
                .add("strings", strings)
                .add("parameters", parameters)
                .add("screens", screens)
                .toString();
    }

    // Collects profile parts in code. Scalar setters overwrite earlier values, while the add
    // methods for parameters, screens and release modules accumulate.
    @Keep
    public static class Builder {
        private final DeviceProfile deviceProfile;
        private final Map<String, DisplayParameter> parameters = new LinkedHashMap<>();
        private final List<Screen> screens = new ArrayList<>();
        private final List<String> releaseCodeModules = new ArrayList<>();
        private List<TranslatedString> strings;
        private CalibrationConfiguration calibrationConfiguration;
        private MidReportConfiguration midReportConfiguration;
        private MidActivationConfiguration midActivationConfiguration;
        private DisplayAppConfiguration displayAppConfiguration;
        private Screen configurableMenuOption;
        private List<ConfigurableWorkflowConfiguration> configuredWorkflows;
        private DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;
        private String formatVersion;
        private String name;
        private String deviceDescription;

        public Builder(DeviceProfile deviceProfile) {
            this.deviceProfile = deviceProfile;
        }

        public Builder addCalibrationConfiguration(CalibrationConfiguration calibrationConfiguration) {
            this.calibrationConfiguration = calibrationConfiguration;
            return this;
        }

        public Builder addMidActivationConfiguration(MidActivationConfiguration midActivationConfiguration) {
            this.midActivationConfiguration = midActivationConfiguration;
            return this;
        }

        public Builder addMidReportConfiguration(MidReportConfiguration midReportConfiguration) {
            this.midReportConfiguration = midReportConfiguration;
            return this;
        }

        public Builder addParameter(DisplayParameter param) {
            // Keyed by the parameter's name, so of two parameters with the same name the last one
            // added wins.
            parameters.put(param.getName(), param);
            return this;
        }

        /**
         * Applies addParameter's replace-by-name rule to each parameter, in list order.
         */
        public Builder addParameters(List<DisplayParameter> parameterList) {
            for (DisplayParameter parameter : parameterList) {
                this.addParameter(parameter);
            }
            return this;
        }

        public Builder addReleaseCodeModule(String module) {
            this.releaseCodeModules.add(module);
            return this;
        }

        public Builder addScreen(Screen screen) {
            screens.add(screen);
            return this;
        }

        /**
         * The builder's map and lists go to the profile without copying, so a builder reused after
         * build changes the built profile. strings and configuredWorkflows stay null unless set,
         * unlike the empty-list defaults a JSON profile gets. resetAndRestartConfiguration has no
         * builder setter, so it stays null.
         */
        public UiProfile build() {
            UiProfile uiProfile = new UiProfile(deviceProfile);
            // Assigning name directly skips setName's once-only check. If a name is given here, a
            // later setName on the built profile fails.
            uiProfile.name = name;
            uiProfile.deviceDescription = deviceDescription;
            uiProfile.formatVersion = formatVersion;
            uiProfile.parameters = parameters;
            uiProfile.screens = screens;
            uiProfile.releaseCodeModules = releaseCodeModules;
            uiProfile.strings = strings;
            uiProfile.calibrationConfiguration = calibrationConfiguration;
            uiProfile.midActivationConfiguration = midActivationConfiguration;
            uiProfile.midReportConfiguration = midReportConfiguration;
            uiProfile.configurableMenuOption = configurableMenuOption;
            uiProfile.displayAppConfiguration = displayAppConfiguration;
            uiProfile.configuredWorkflows = configuredWorkflows;
            uiProfile.digitalOwnershipWorkflowConfiguration = digitalOwnershipWorkflowConfiguration;
            return uiProfile;
        }

        public Builder setConfigurableMenuOption(Screen configurableMenuOption) {
            this.configurableMenuOption = configurableMenuOption;
            return this;
        }

        public Builder setConfiguredWorkflows(List<ConfigurableWorkflowConfiguration> configuredWorkflows) {
            this.configuredWorkflows = configuredWorkflows;
            return this;
        }

        public Builder setDeviceDescription(String deviceDescription) {
            this.deviceDescription = deviceDescription;
            return this;
        }

        public Builder setDigitalOwnershipWorkflowConfiguration(DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration) {
            this.digitalOwnershipWorkflowConfiguration = digitalOwnershipWorkflowConfiguration;
            return this;
        }

        public Builder setDisplayAppConfiguration(DisplayAppConfiguration displayAppConfiguration) {
            this.displayAppConfiguration = displayAppConfiguration;
            return this;
        }

        public Builder setFormatVersion(String formatVersion) {
            this.formatVersion = formatVersion;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setStrings(List<TranslatedString> strings) {
            this.strings = strings;
            return this;
        }
    }
}
