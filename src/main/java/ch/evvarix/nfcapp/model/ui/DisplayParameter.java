/*
 * Describes one configurable parameter of a device user interface and builds it from Jackson input
 * through the nested Builder. The Builder collects raw values with defaults, then build() copies
 * them into a new DisplayParameter and derives the remaining fields in a fixed order. That order
 * is: check and convert the reset value, resolve property names into DeviceProperty objects
 * through the injected DeviceProfile, derive a default maximum length, and possibly force the
 * string-transform flag. The finished object exposes getters only, and its nested enums parse the
 * display type and the editability.
 */
package ch.evvarix.nfcapp.model.ui;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.DecodingIntegerKeyDeserializer;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.evvarix.nfcapp.profile.StringPropertyEncoderDecoder;
import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameter;
import ch.ergon.android.util.AppLog;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * The class-level and field constraints are bean-validation annotations; they apply when a
 * validator checks the built object, since build() itself does not run one.
 */
@ValidDisplayParameter
@JsonDeserialize(builder = DisplayParameter.Builder.class)
public class DisplayParameter implements VisibilityProvider
{
    public enum DisplayType
    {
        @JsonProperty("Number")
        NUMBER,
        @JsonProperty("String")
        STRING,
        @JsonProperty("Enum")
        ENUM,
        @JsonProperty("Button")
        BUTTON,
        @JsonProperty("Warning")
        WARNING,
        @JsonProperty("Text")
        TEXT,
        ;

        /**
         * Only WARNING and BUTTON are actionable; Builder.setDeviceProperties gives such
         * parameters empty property sets whatever names were configured.
         */
        public boolean isActionable()
        {
            return this == WARNING || this == BUTTON;
        }
    }

    public enum Editable
    {
        YES,
        NO,
        WITH_RELEASE_CODE;

        /**
         * Yes and no spellings are lowercased first, so "TRUE" gives YES and "False" gives NO. The
         * release-code spelling is compared as given, so only "withReleaseCode" matches and
         * "WITHRELEASECODE" throws. The exception message lists all accepted spellings. A null
         * value fails at toLowerCase with a NullPointerException.
         */
        @JsonCreator
        public static Editable forValue(String value)
        {
            if (VALUES_YES.contains(value.toLowerCase(Locale.US)))
            {
                return YES;
            }
            else if (VALUES_NO.contains(value.toLowerCase(Locale.US)))
            {
                return NO;
            }
            else if (VALUES_WITH_RELEASE_CODE.contains(value))
            {
                return WITH_RELEASE_CODE;
            }

            throw new IllegalArgumentException(String.format("Illegal value '%s' for Editable (supported values are %s)", value,
                                                             Sets.union(Sets.union(VALUES_YES, VALUES_NO), VALUES_WITH_RELEASE_CODE)));
        }

        /**
         * WITH_RELEASE_CODE counts as editable, so isReadOnly and isEditable are exact opposites
         * across all three constants.
         */
        public boolean isReadOnly()
        {
            return this == NO;
        }

        public boolean isEditable()
        {
            return this == YES || this == WITH_RELEASE_CODE;
        }
    }

    /**
     * Callback attached per parameter through Builder.setDpButtonAction; both methods receive the
     * hosting activity plus the current and the new configuration.
     */
    public interface ButtonActionHandler
    {
        void perform(Activity context, Configuration configuration, Configuration newConfiguration);

        boolean isAvailable(Activity context, Configuration configuration, Configuration newConfiguration);
    }

    public enum ButtonAction
    {
        START_CALIBRATION_DIALOG,
        START_MID_ACTIVATION,
        START_MID_REPORT,
        RESET_CONFIGURATION,
        LOAD_COMMISSIONING_REPORT,
        LOAD_CALIBRATION_CERTIFICATE,
        LOAD_MID_REPORT,
        RESTART_DEVICE,
        DIGITAL_OWNERSHIP,
        CONFIGURED_WORKFLOW
    }

    /**
     * Matches a reference such as "${voltage}" and captures "voltage" in group 1; the group stops
     * at the first closing brace and may be empty for "${}".
     */
    public static final Pattern PARAMETER_REFERENCE_PATTERN = Pattern.compile("\\$\\{([^\\}]*)\\}");
    public static final int PARAMETER_REFERENCE_PATTERN_NAME_GROUP = 1;

    /**
     * These lowercase spellings are matched against the lowercased input in Editable.forValue,
     * while the release-code spelling keeps its mixed case.
     */
    private static final Set<String> VALUES_YES = ImmutableSet.of("yes", "true");
    private static final Set<String> VALUES_NO = ImmutableSet.of("no", "false");
    private static final Set<String> VALUES_WITH_RELEASE_CODE = ImmutableSet.of("withReleaseCode");

    @NotNull
    private Set<DeviceProperty> inputDeviceProperties;

    @NotNull
    private Set<DeviceProperty> outputDeviceProperties;

    @NotNull
    private Set<DeviceProperty> overriddenDeviceProperties;

    /**
     * For example "maxCurrent_1" passes the pattern, while "1max" and "max-current" fail it.
     */
    @NotNull
    @javax.validation.constraints.Pattern(regexp = "[a-zA-Z][0-9a-zA-Z_]*", message = "Name must start with a letter and only contain letters, numbers and underscore characters. (${validatedValue})")
    private String name;

    private TranslatedString displayTitle;

    private String icon;

    @NotNull
    private DisplayType displayType;

    private TranslatedString displayUnit;

    private Editable editable;

    private TranslatedString inputHint;

    private boolean expertMode;

    /**
     * The count of digits after the decimal point; Builder.adjustResettableTo uses it to check and
     * rescale a numeric reset value.
     */
    @Min(0)
    Integer decimalDigits;

    private Double scalingFactor;

    private Integer offsetValue;

    BigDecimal minValue;

    BigDecimal maxValue;

    private boolean enableNegativeInput;

    /**
     * Maps a numeric code to its translated label; as a BiMap it can be read in both directions,
     * and neither codes nor labels may repeat.
     */
    private BiMap<Integer, TranslatedString> enumValues;

    private JavaScriptFunction getDisplayValue;

    private JavaScriptFunction setDeviceValues;

    private JavaScriptFunction getHealthStatus;

    private JavaScriptFunction validate;

    private JavaScriptFunction isVisible;

    private ButtonAction buttonAction;

    /**
     * Either taken from the profile or forced to true in build() for an editable parameter whose
     * single output property is an INTEGER of length 8.
     */
    private boolean transformDisplayValueToString;

    /**
     * Null when neither the profile nor Builder.adjustMaxLength supplied a limit.
     */
    @Min(0)
    Integer maxLength;

    private ButtonActionHandler dpButtonAction;

    private TrendingConfiguration trendingConfiguration;

    private TranslatedString changeWarningMessage;

    @Valid
    private DisplayParameterDescription displayParameterDescription;

    /**
     * Holds the converted reset value: a BigDecimal for NUMBER, the String for STRING, or the
     * matched TranslatedString for ENUM; it stays null when the parameter is not resettable.
     */
    private Object resettableTo;

    /**
     * Package-private, so instances come from Builder.build(), which assigns the fields directly.
     */
    DisplayParameter()
    {
    }

    public ButtonAction getButtonAction()
    {
        return buttonAction;
    }

    public TranslatedString getChangeWarningMessage()
    {
        return changeWarningMessage;
    }

    /**
     * Uses UTF-8 as soon as any output property uses the UTF8 string encoder, otherwise
     * ISO-8859-1. An empty output set, as actionable parameters have, therefore yields ISO-8859-1.
     */
    public Charset getCharset()
    {
        return Iterables.any(outputDeviceProperties, property -> property.getEncoderDecoder() == StringPropertyEncoderDecoder.UTF8) ? Charsets.UTF_8
                : Charsets.ISO_8859_1;
    }

    public int getDecimalDigits()
    {
        return decimalDigits;
    }

    public DisplayParameterDescription getDisplayParameterDescription()
    {
        return displayParameterDescription;
    }

    public TranslatedString getDisplayTitle()
    {
        return displayTitle;
    }

    public DisplayType getDisplayType()
    {
        return displayType;
    }

    public TranslatedString getDisplayUnit()
    {
        return displayUnit;
    }

    public ButtonActionHandler getDpButtonAction()
    {
        return dpButtonAction;
    }

    public Editable getEditable()
    {
        return editable;
    }

    public boolean getEnableNegativeInput()
    {
        return enableNegativeInput;
    }

    /**
     * Converts the argument with String.valueOf and scans the labels in map order, returning the
     * first whose name equals it. For example, the text "OFF" finds the label named "OFF", while a
     * null argument is compared as the text "null".
     */
    public Optional<TranslatedString> getEnumValueWithName(Object o)
    {
        String displayValueString = String.valueOf(o);
        for (TranslatedString value : enumValues.values())
        {
            if (Objects.equal(value.getName(), displayValueString))
            {
                return Optional.of(value);
            }
        }
        return Optional.absent();
    }

    public BiMap<Integer, TranslatedString> getEnumValues()
    {
        return enumValues;
    }

    public boolean getExpertMode()
    {
        return expertMode;
    }

    public JavaScriptFunction getGetDisplayValue()
    {
        return getDisplayValue;
    }

    public JavaScriptFunction getGetHealthStatus()
    {
        return getHealthStatus;
    }

    public String getIcon()
    {
        return icon;
    }

    public Set<DeviceProperty> getInputDeviceProperties()
    {
        return inputDeviceProperties;
    }

    public TranslatedString getInputHint()
    {
        return inputHint;
    }

    public JavaScriptFunction getIsVisible()
    {
        return isVisible;
    }

    public Integer getMaxLength()
    {
        return maxLength;
    }

    public BigDecimal getMaxValue()
    {
        return maxValue;
    }

    public BigDecimal getMinValue()
    {
        return minValue;
    }

    public String getName()
    {
        return name;
    }

    @Deprecated
    public int getOffsetValue()
    {
        return offsetValue;
    }

    public Set<DeviceProperty> getOutputDeviceProperties()
    {
        return outputDeviceProperties;
    }

    public Set<DeviceProperty> getOverriddenDeviceProperties()
    {
        return overriddenDeviceProperties;
    }

    public Object getResettableTo()
    {
        return resettableTo;
    }

    @Deprecated
    public double getScalingFactor()
    {
        return scalingFactor;
    }

    public JavaScriptFunction getSetDeviceValues()
    {
        return setDeviceValues;
    }

    public TrendingConfiguration getTrendingConfiguration()
    {
        return trendingConfiguration;
    }

    public JavaScriptFunction getValidate()
    {
        return validate;
    }

    public boolean hasDisplayParameterDescription()
    {
        return displayParameterDescription != null;
    }

    /**
     * Trending needs both a trending configuration and at least one graph data row.
     */
    public boolean hasTrendingSupport()
    {
        return trendingConfiguration != null && !trendingConfiguration.getGraphDataRows().isEmpty();
    }

    public boolean isResettable()
    {
        return resettableTo != null;
    }

    /**
     * Satisfies VisibilityProvider by returning the configured visibility script, which may be
     * null.
     */
    @Override
    public JavaScriptFunction isVisible()
    {
        return getIsVisible();
    }

    /**
     * The output leaves out buttonAction, dpButtonAction, trendingConfiguration and
     * displayParameterDescription.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("name", name).add("inputDeviceProperties", inputDeviceProperties)
                .add("outputDeviceProperties", outputDeviceProperties).add("overriddenDeviceProperties", overriddenDeviceProperties)
                .add("displayTitle", displayTitle).add("icon", icon).add("editable", editable).add("resettableTo", resettableTo)
                .add("changeWarningMessage", changeWarningMessage).add("displayType", displayType).add("displayUnit", displayUnit)
                .add("inputHint", inputHint).add("maxLength", maxLength).add("expertMode", expertMode)
                .add("decimalDigits", decimalDigits).add("scalingFactor", scalingFactor).add("offsetValue", offsetValue).add("minValue", minValue)
                .add("maxValue", maxValue).add("enableNegativeInput", enableNegativeInput).add("enumValues", enumValues)
                .add("getDisplayValue", getDisplayValue).add("setDeviceValues", setDeviceValues).add("getHealthStatus", getHealthStatus)
                .add("isVisible", isVisible).add("validate", validate).add("transformDisplayValueToString", transformDisplayValueToString).toString();
    }

    public boolean transformDisplayValueToString()
    {
        return transformDisplayValueToString;
    }

    /**
     * With the "set" prefix, Jackson maps each JSON key to the setter of the same name without its
     * prefix, for example "displayType" to setDisplayType and "parameterDescription" to
     * setParameterDescription. It then calls build().
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    public static class Builder
    {
        private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(Builder.class);

        /**
         * Supplied by Jackson injection; it resolves property names in namesToDeviceProperties and
         * gives the profile name for deprecation warnings.
         */
        private final DeviceProfile deviceProfile;

        private String name;

        private TranslatedString displayTitle;

        /**
         * Defaults for keys the input omits: a NUMBER display that is not editable, 0 decimal
         * digits, scaling factor 1 and offset 0.
         */
        private DisplayType displayType = DisplayType.NUMBER;

        private TranslatedString displayUnit;

        private Editable editable = Editable.NO;

        private String icon;

        private TranslatedString inputHint;

        private boolean expertMode;

        private Integer decimalDigits = 0;

        private Double scalingFactor = 1D;

        private Integer offsetValue = 0;

        /**
         * Boxed so that an absent key stays null; build() turns null into false.
         */
        private Boolean enableNegativeInput;

        private BigDecimal minValue;

        private BigDecimal maxValue;

        /**
         * Keys are read with DecodingIntegerKeyDeserializer into Integers, and the map is built as
         * an ImmutableBiMap, so two codes with equal labels cannot both be kept.
         */
        @JsonDeserialize(as = ImmutableBiMap.class, keyUsing = DecodingIntegerKeyDeserializer.class)
        private BiMap<Integer, TranslatedString> enumValues;

        private JavaScriptFunction getDisplayValue;

        private JavaScriptFunction setDeviceValues;

        private JavaScriptFunction getHealthStatus;

        private JavaScriptFunction validate;

        private JavaScriptFunction isVisible;

        private ButtonAction buttonAction;

        private Integer maxLength;

        private ButtonActionHandler dpButtonAction;

        /**
         * LinkedHashSet keeps the names in input order, and the empty default means an absent key
         * gives no names rather than null.
         */
        @JsonDeserialize(as = LinkedHashSet.class)
        private Set<String> inputDeviceProperties = new LinkedHashSet<>();

        @JsonDeserialize(as = LinkedHashSet.class)
        private Set<String> outputDeviceProperties = new LinkedHashSet<>();

        @JsonDeserialize(as = LinkedHashSet.class)
        private Set<String> overriddenDeviceProperties = new LinkedHashSet<>();

        private boolean transformDisplayValueToString;

        /**
         * The JSON key for this value is "trending", not the field name.
         */
        @JsonProperty("trending")
        private TrendingConfiguration trendingConfiguration;

        private TranslatedString changeWarningMessage;

        private DisplayParameterDescription displayParameterDescription;

        private Object resettableTo;

        /**
         * The injected profile is needed before any name is resolved, which is why it is a
         * constructor argument rather than a setter.
         */
        public Builder(@JacksonInject DeviceProfile deviceProfile)
        {
            this.deviceProfile = deviceProfile;
        }

        /**
         * Must run after setDeviceProperties because it reads the resolved output properties. A
         * default is derived only when all of these hold: no explicit maxLength, exactly one
         * output property, that property of type STRING, displayType STRING, an editable
         * parameter, and no setDeviceValues script.
         */
        private void adjustMaxLength(DisplayParameter dp)
        {
            DeviceProperty singleDeviceProperty = dp.outputDeviceProperties.size() == 1 ? Iterables.getOnlyElement(dp.outputDeviceProperties) : null;
            if (maxLength == null && singleDeviceProperty != null && singleDeviceProperty.getType() == PropertyType.STRING
                    && displayType == DisplayType.STRING && editable.isEditable() && setDeviceValues == null)
            {
                // The encoder's maximum decoded byte length wins; if it is null, the property
                // length is used instead. For example, a null encoder limit and a property length
                // of 32 give 32. Guava's firstNonNull throws if both are null.
                maxLength = MoreObjects.firstNonNull(singleDeviceProperty.getEncoderDecoder().getMaxDecodedByteLength(), singleDeviceProperty.getLength());
            }
            // The derived value is also left in the builder field, so a later build() call on the
            // same builder treats it as explicit.
            dp.maxLength = maxLength;
        }

        /**
         * Checks the raw reset value against the display type and stores the converted form in dp.
         * Any mismatch throws IllegalArgumentException, which stops build().
         */
        private void adjustResettableTo(DisplayParameter dp)
        {
            if (resettableTo == null)
            {
                return;
            }

            // This local shadows the field, so the builder keeps the raw value while dp receives
            // the converted one.
            Object resettableTo = this.resettableTo;
            switch (displayType)
            {
            case NUMBER:
                BigDecimal resettableToNumber;
                try
                {
                    // Going through toString accepts an Integer 5, a Double 2.5 or the text "2.50"
                    // alike; non-numeric text fails with a message about the expected type.
                    resettableToNumber = new BigDecimal((resettableTo).toString());
                }
                catch (NumberFormatException e)
                {
                    throw new IllegalArgumentException("'resettableTo' must be a 'Number' (identical to 'displayType')", e);
                }
                // With 0 decimal digits, "5" (scale 0) passes and "5.0" (scale 1) fails. With 2
                // decimal digits, "2.5" (scale 1) passes and is widened to 2.50.
                if (decimalDigits == 0)
                {
                    Preconditions.checkArgument(resettableToNumber.scale() == 0, "'resettableTo' must be an number with no decimals, because 'decimalDigits' is zero");
                }
                else
                {
                    Preconditions.checkArgument(resettableToNumber.scale() <= decimalDigits, "'resettableTo' must have no more than digits than 'decimalDigits'");
                    // The scale only grows here, so ROUND_UNNECESSARY never has to round and
                    // cannot throw.
                    resettableToNumber = resettableToNumber.setScale(decimalDigits, BigDecimal.ROUND_UNNECESSARY);
                }
                resettableTo = resettableToNumber;
                break;
            case STRING:
                // The value must already be a String; a number given for a STRING parameter is
                // rejected rather than converted.
                Preconditions.checkArgument(resettableTo instanceof String, "'resettableTo' for displayType '%s'must be a string", displayType);
                break;
            case ENUM:
                // Reads dp.enumValues, so build() must copy the enum values into dp before this
                // method runs; the name is replaced by its matching label.
                Optional<TranslatedString> enumKey = dp.getEnumValueWithName(resettableTo);
                Preconditions.checkArgument(enumKey.isPresent(), "'resettableTo' muste correspond to an enum value name");
                resettableTo = enumKey.get();
                break;
            default:
                // BUTTON, WARNING and TEXT parameters cannot be resettable; checkArgument(false)
                // always throws here.
                Preconditions.checkArgument(false, "'resettableTo' is not supported for parameters with displayType '%s'", displayType);
                return;
            }
            dp.resettableTo = resettableTo;
        }

        /**
         * Only ever switches the flag on, so a true value from the profile is kept. Must run after
         * setDeviceProperties, which fills the output set it inspects.
         */
        private void evaluateTransformDisplayValueToString(DisplayParameter dp)
        {
            DeviceProperty singleDeviceProperty = dp.outputDeviceProperties.size() == 1 ? Iterables.getOnlyElement(dp.outputDeviceProperties) : null;
            if (singleDeviceProperty != null && singleDeviceProperty.getType() == PropertyType.INTEGER && singleDeviceProperty.getLength() == 8
                    && editable.isEditable())
            {
                dp.transformDisplayValueToString = true;
            }
        }

        /**
         * Gives the device profile name with ".xml" replaced by ".yaml", so "charger.xml" becomes
         * "charger.yaml". It returns an empty string when there is no profile or the profile has
         * no name, and is used only in warning messages.
         */
        private String getUiProfileName()
        {
            if (deviceProfile != null && deviceProfile.getName() != null)
            {
                return deviceProfile.getName().replace(".xml", ".yaml");
            }
            else
            {
                return "";
            }
        }

        /**
         * Maps each name through the profile's lookup function into a Guava ImmutableSet, keeping
         * first-seen order and dropping duplicates. An ImmutableSet cannot hold null, so a name
         * that resolves to null makes this throw.
         */
        private Set<DeviceProperty> namesToDeviceProperties(Iterable<String> deviceProperties)
        {
            return FluentIterable.from(deviceProperties).transform(deviceProfile.nameToProperty()).toSet();
        }

        /**
         * Resolves the three name sets into DeviceProperty sets on dp, falling back to the
         * parameter name where the profile gave no names.
         */
        private void setDeviceProperties(DisplayParameter dp)
        {
            Set<String> outputDeviceProperties;
            Set<String> inputDeviceProperties;
            // Actionable parameters read and write no device values, so their configured names are
            // ignored.
            if (displayType.isActionable())
            {
                dp.inputDeviceProperties = Collections.emptySet();
                dp.outputDeviceProperties = Collections.emptySet();
                dp.overriddenDeviceProperties = Collections.emptySet();
            }
            else
            {
                // Copying means that adding the fallback name below leaves the sets passed to the
                // setters unchanged.
                inputDeviceProperties = new LinkedHashSet<>(this.inputDeviceProperties);
                outputDeviceProperties = new LinkedHashSet<>(this.outputDeviceProperties);
                // Without explicit device properties, the parameter name is used as property name
                if (outputDeviceProperties.isEmpty() && (editable.isEditable() || resettableTo != null))
                {
                    Preconditions.checkNotNull(name,
                            "Missing display parameter name " + "(display parameters without outputDeviceProperties must have a name)");
                    outputDeviceProperties.add(name);
                }
                // Input always falls back to the name. Overridden properties get no fallback and
                // may stay empty.
                if (inputDeviceProperties.isEmpty())
                {
                    Preconditions.checkNotNull(name, "Missing display parameter name (display parameters without inputDeviceProperties must have a name");
                    inputDeviceProperties.add(name);
                }

                dp.inputDeviceProperties = namesToDeviceProperties(inputDeviceProperties);
                dp.outputDeviceProperties = namesToDeviceProperties(outputDeviceProperties);
                dp.overriddenDeviceProperties = namesToDeviceProperties(this.overriddenDeviceProperties);
            }
        }

        /**
         * Copies the plain values first, then runs the four derivation steps. resettableTo and
         * maxLength are never copied directly; only their adjust methods set them on dp.
         */
        public DisplayParameter build()
        {
            DisplayParameter displayParameter = new DisplayParameter();
            displayParameter.name = name;
            displayParameter.displayTitle = displayTitle;
            displayParameter.displayType = displayType;
            displayParameter.icon = icon;
            displayParameter.displayUnit = displayUnit;
            displayParameter.editable = editable;
            displayParameter.inputHint = inputHint;
            displayParameter.expertMode = expertMode;
            displayParameter.transformDisplayValueToString = transformDisplayValueToString;
            displayParameter.decimalDigits = decimalDigits;
            displayParameter.scalingFactor = scalingFactor;
            displayParameter.offsetValue = offsetValue;
            displayParameter.minValue = minValue;
            displayParameter.maxValue = maxValue;
            // An absent enableNegativeInput key means negative input is not allowed.
            displayParameter.enableNegativeInput = enableNegativeInput != null ? enableNegativeInput : false;
            displayParameter.enumValues = enumValues;
            displayParameter.getDisplayValue = getDisplayValue;
            displayParameter.setDeviceValues = setDeviceValues;
            displayParameter.getHealthStatus = getHealthStatus;
            displayParameter.validate = validate;
            displayParameter.isVisible = isVisible;
            displayParameter.buttonAction = buttonAction;
            displayParameter.dpButtonAction = dpButtonAction;
            displayParameter.trendingConfiguration = trendingConfiguration;
            displayParameter.changeWarningMessage = changeWarningMessage;
            displayParameter.displayParameterDescription = displayParameterDescription;

            // The order matters. adjustResettableTo needs dp.enumValues, which is copied above.
            // adjustMaxLength and evaluateTransformDisplayValueToString need the output properties
            // that setDeviceProperties resolves.
            adjustResettableTo(displayParameter);
            setDeviceProperties(displayParameter);
            adjustMaxLength(displayParameter);
            evaluateTransformDisplayValueToString(displayParameter);
            return displayParameter;
        }

        public Builder setButtonAction(ButtonAction buttonAction)
        {
            this.buttonAction = buttonAction;
            return this;
        }

        public Builder setChangeWarningMessage(TranslatedString changeWarningMessage)
        {
            this.changeWarningMessage = changeWarningMessage;
            return this;
        }

        public Builder setDecimalDigits(Integer decimalDigits)
        {
            this.decimalDigits = decimalDigits;
            return this;
        }

        public Builder setDisplayTitle(TranslatedString displayTitle)
        {
            this.displayTitle = displayTitle;
            return this;
        }

        public Builder setDisplayType(DisplayType displayType)
        {
            this.displayType = displayType;
            return this;
        }

        public Builder setDisplayUnit(TranslatedString displayUnit)
        {
            this.displayUnit = displayUnit;
            return this;
        }

        public Builder setDpButtonAction(ButtonActionHandler actionHandler)
        {
            this.dpButtonAction = actionHandler;
            return this;
        }

        public Builder setEditable(Editable editable)
        {
            this.editable = editable;
            return this;
        }

        public Builder setEnableNegativeInput(Boolean enableNegativeInput)
        {
            this.enableNegativeInput = enableNegativeInput;
            return this;
        }

        public Builder setEnumValues(BiMap<Integer, TranslatedString> enumValues)
        {
            this.enumValues = enumValues;
            return this;
        }

        public Builder setExpertMode(boolean expertMode)
        {
            this.expertMode = expertMode;
            return this;
        }

        public Builder setGetDisplayValue(JavaScriptFunction getDisplayValue)
        {
            this.getDisplayValue = getDisplayValue;
            return this;
        }

        public Builder setGetHealthStatus(JavaScriptFunction getHealthStatus)
        {
            this.getHealthStatus = getHealthStatus;
            return this;
        }

        public Builder setIcon(String icon)
        {
            this.icon = icon;
            return this;
        }

        public Builder setInputDeviceProperties(Set<String> inputDeviceProperties)
        {
            this.inputDeviceProperties = inputDeviceProperties;
            return this;
        }

        public Builder setInputHint(TranslatedString inputHint)
        {
            this.inputHint = inputHint;
            return this;
        }

        public Builder setIsVisible(JavaScriptFunction isVisible)
        {
            this.isVisible = isVisible;
            return this;
        }

        public Builder setMaxLength(Integer maxLength)
        {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setMaxValue(BigDecimal max)
        {
            this.maxValue = max;
            return this;
        }

        public Builder setMinValue(BigDecimal min)
        {
            this.minValue = min;
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Logs a profile warning naming the UI profile every time it is called, but still stores
         * the value, which getOffsetValue returns.
         */
        @Deprecated
        public Builder setOffsetValue(Integer offsetValue)
        {
            LOG.profileWarn("Use of deprecated parameter offsetValue in UI Profile %s. Please move offsetValue specification from UI Profile to Device Profile.",
                            getUiProfileName());
            this.offsetValue = offsetValue;
            return this;
        }

        public Builder setOutputDeviceProperties(Set<String> outputDeviceProperties)
        {
            this.outputDeviceProperties = outputDeviceProperties;
            return this;
        }

        public Builder setOverriddenDeviceProperties(Set<String> overriddenDeviceProperties)
        {
            this.overriddenDeviceProperties = overriddenDeviceProperties;
            return this;
        }

        public Builder setParameterDescription(DisplayParameterDescription parameterDescription)
        {
            this.displayParameterDescription = parameterDescription;
            return this;
        }

        /**
         * Stored raw here; adjustResettableTo checks and converts it during build(), and
         * setDeviceProperties also treats a non-null value as a reason to default the output
         * property.
         */
        public Builder setResettableTo(Object resettableTo)
        {
            this.resettableTo = resettableTo;
            return this;
        }

        /**
         * Like setOffsetValue, warns on each call and still keeps the value.
         */
        @Deprecated
        public Builder setScalingFactor(Double scalingFactor)
        {
            LOG.profileWarn("Use of deprecated parameter scalingFactor in UI Profile %s. Please move scalingFactor specification from UI Profile to Device Profile.",
                            getUiProfileName());
            this.scalingFactor = scalingFactor;
            return this;
        }

        public Builder setSetDeviceValues(JavaScriptFunction setDeviceValues)
        {
            this.setDeviceValues = setDeviceValues;
            return this;
        }

        /**
         * Sets only the starting value; build() may still force it to true.
         */
        public Builder setTransformDisplayValueToString(boolean transformDisplayValueToString)
        {
            this.transformDisplayValueToString = transformDisplayValueToString;
            return this;
        }

        public Builder setTrendingConfiguration(TrendingConfiguration trendingConfiguration)
        {
            this.trendingConfiguration = trendingConfiguration;
            return this;
        }

        public Builder setValidate(JavaScriptFunction validate)
        {
            this.validate = validate;
            return this;
        }
    }
}
