/*
 * Converts between the values a UI display parameter shows and the raw values of the device
 * properties behind it, in both directions, and builds change sets for them. updateDisplayValue
 * starts from a value the user entered. It validates, rounds and translates that value, then turns
 * it into device values, either directly or through a setDeviceValues script. Finally it
 * recomputes each display parameter that reads a changed property. computeChangeSet starts instead
 * from two configurations and derives the changed device values and the display values that follow
 * from them. The instance holds only its three collaborators, so all state comes from the
 * Configuration and UiProfile passed to each call.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.JavascriptException;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;
import ch.evvarix.nfcapp.profile.javascript.StatusKey;
import ch.ergon.android.util.AppLog;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DisplayValueConverter {
	public static final Companion Companion;

	/**
	 * scoped exception type to mark exceptions that have been caused by javascript code
	 */
	private static final class ScriptFailure extends RuntimeException {
		/**
		 * The script error that caused this failure; computeChangeSet unwraps it to log it.
		 */
		private final JavascriptException javascriptException;

		public ScriptFailure(JavascriptException javascriptExecutionException) {
			super();
			this.javascriptException = javascriptExecutionException;
		}

		public final JavascriptException getScriptException() {
			return this.javascriptException;
		}
	}
	private static final AppLog.TaggedLogger log;

	public static final class Companion {
		private Companion() {
		}

		public /* synthetic */ Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * Runs getDisplayValue and setDeviceValues scripts against a name-to-value input map.
	 */
	private final JavaScriptExecutor javaScriptExecutor;
	/**
	 * Builds script input maps and resolves single property values, letting changed values take
	 * precedence over the configuration where asked.
	 */
	private final PropertyValueCollector javaScriptInputMapPreparation;
	/**
	 * Translates display numbers and values for a parameter through resolveOr and resolveOrDefault
	 * before rounding or conversion.
	 */
	private final DisplayParameterTranslator unitConverter;

	static {
		Companion = new Companion(null);
		log = new AppLog.TaggedLogger(DisplayValueConverter.class);
	}

	public DisplayValueConverter(JavaScriptExecutor javaScriptExecutor, DisplayParameterTranslator unitConverter, PropertyValueCollector javaScriptInputMapPreparation) {
		super();
		this.javaScriptExecutor = javaScriptExecutor;
		this.unitConverter = unitConverter;
		this.javaScriptInputMapPreparation = javaScriptInputMapPreparation;
	}

	/**
	 * Throws IllegalArgumentException naming both the parameter and the property when the
	 * property's type is not among the allowed ones.
	 */
	private final void assertTypeAllowed(DisplayParameter displayParameter, DeviceProperty deviceProperty, PropertyType[] allowedTypes) {
		List<PropertyType> allowedTypeList = Arrays.asList(Arrays.copyOf(allowedTypes, allowedTypes.length));
		if(!allowedTypeList.contains(deviceProperty.getType())) {
			throw new IllegalArgumentException(("Cannot convert from parameter " + displayParameter.getName() + " with display type " + displayParameter.getDisplayType() + " to device property " + deviceProperty.getPropertyName() + " with type " + deviceProperty.getType()).toString());
		}
	}

	/**
	 * Compares exact runtime classes with equals, so a subclass of an allowed class is rejected
	 * too.
	 */
	private final void assertValueClass(DisplayParameter displayParameter, DeviceProperty deviceProperty, Object value, Class<?>[] allowedClasses) {
		List<Class<?>> allowedClassList = Arrays.asList(Arrays.copyOf(allowedClasses, allowedClasses.length));
		if(!allowedClassList.contains(value.getClass())) {
			throw new IllegalArgumentException(("Cannot compute displayParameter " + displayParameter.getName() + " with display type " + displayParameter.getDisplayType() + " from device property " + deviceProperty.getPropertyName() + " with type " + value.getClass().getSimpleName()).toString());
		}
	}

	/**
	 * Checks the Java type the display type's switch case demands before any conversion starts. A
	 * null display type, or one whose case is none of the four, reaches the final throw, and a
	 * null value fails every instanceof check.
	 */
	private final void validateDisplayValue(DisplayParameter displayParameter, Object displayValue) {
		DisplayType displayType = displayParameter.getDisplayType();
		if(displayType != null) {
			switch(DisplayParameterSwitchMap.displayValueCheckSwitchMap[displayType.ordinal()]) {
			case 1: {
				if(!(displayValue instanceof BigDecimal)) {
					throw new IllegalArgumentException(("Display value \'" + displayValue + "\' must be of type BigDecimal").toString());
				}
				return;
			}
			case 2: 
			case 3: {
				if(!(displayValue instanceof String)) {
					throw new IllegalArgumentException(("Display value \'" + displayValue + "\' must be of type String").toString());
				}
				return;
			}
			case 4: {
				if(!(displayValue instanceof TranslatedString)) {
					throw new IllegalArgumentException(("Display value \'" + displayValue + "\' must be of type TranslatedString").toString());
				}
				return;
			}
			}
		}
		throw new IllegalArgumentException(("unknown display type " + displayParameter.getDisplayType()));
	}

	/**
	 * Without a setDeviceValues script, the whole display value goes to the first output property
	 * in set order, and an empty output set throws IllegalStateException. With a script, the input
	 * properties are read from the configuration, and the converted display value is added under
	 * the display-value status key before the script runs.
	 */
	private final Map<DeviceProperty, Object> computeDeviceValues(DisplayParameter displayParameter, Object displayValue, Configuration configuration) throws JavascriptException {
		Map<DeviceProperty, Object> deviceValues;
		JavaScriptFunction setDeviceValues = displayParameter.getSetDeviceValues();
		if(!this.hasScript(setDeviceValues)) {
			Set<DeviceProperty> outputProperties = displayParameter.getOutputDeviceProperties();
			DeviceProperty outputProperty = Iterables.getFirst(outputProperties, null);
			if(outputProperty == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}
			deviceValues = Collections.singletonMap(outputProperty, this.toDeviceValue(displayParameter, displayValue, outputProperty));
		}
		else {
			Set<DeviceProperty> inputProperties = displayParameter.getInputDeviceProperties();
			PropertyValueCollector inputMapPreparation = this.javaScriptInputMapPreparation;
			Map<String, Object> scriptInput = inputMapPreparation.collectValues(inputProperties, configuration);
			scriptInput.put(StatusKey.DISPLAY_VALUE_PROPERTY_NAME.getKeyName(), this.toScriptValue(displayParameter, displayValue));
			Set<DeviceProperty> outputProperties = displayParameter.getOutputDeviceProperties();
			deviceValues = this.evaluateSetDeviceValues(setDeviceValues, scriptInput, outputProperties, displayParameter);
		}
		Map<DeviceProperty, Object> normalizedValues = Maps.newLinkedHashMapWithExpectedSize(deviceValues.size());
		for(Map.Entry<DeviceProperty, Object> entry: deviceValues.entrySet()) {
			Object normalizedValue = null;
			DeviceProperty deviceProperty = entry.getKey();
			Object value = entry.getValue();
			if(value != null) {
				if(deviceProperty.getType() == PropertyType.STRING) {
					// encode and decode again so the value matches what the property can hold
					byte[] encoded = deviceProperty.getEncoderDecoder().encode(value.toString(), deviceProperty.getLength());
					// A null from encode leaves the normalized value null, which then empties the
					// whole result below.
					if(encoded != null) {
						normalizedValue = deviceProperty.getEncoderDecoder().decode(encoded);
					}
				}
				else {
					normalizedValue = value;
				}
			}
			normalizedValues.put(deviceProperty, normalizedValue);
		}
		// a single value that cannot be stored discards the whole change
		if(normalizedValues.values().contains(null)) {
			normalizedValues = Collections.emptyMap();
		}
		// Entries equal to the configuration's current value are dropped, so the result holds only
		// real changes and may be empty.
		Map<DeviceProperty, Object> changedValues = new LinkedHashMap<>();
		for(Map.Entry<DeviceProperty, Object> entry: normalizedValues.entrySet()) {
			if(!Objects.equal(entry.getValue(), configuration.getValue(entry.getKey()))) {
				changedValues.put(entry.getKey(), entry.getValue());
			}
		}
		return changedValues;
	}

	/**
	 * A null device value is returned unchanged. Numbers on a REAL property pass through as they
	 * are; other numbers are scaled, e.g. raw 215 with factor 0.1 and offset -20 gives 21.5 +
	 * (-20) = 1.5.
	 */
	private final Object toDisplayValue(DeviceProperty deviceProperty, Object deviceValue, DisplayParameter displayParameter) {
		if(deviceValue != null) {
			DisplayType displayType = displayParameter.getDisplayType();
			if(displayType != null) {
				switch(DisplayParameterSwitchMap.displayValueSwitchMap[displayType.ordinal()]) {
				case 1: {
					this.assertValueClass(displayParameter, deviceProperty, deviceValue, new Class<?>[]{BigDecimal.class});
					BigDecimal decimalValue = (BigDecimal)deviceValue;
					if(deviceProperty.getType() == PropertyType.REAL) {
						return decimalValue;
					}
					return decimalValue.multiply(deviceProperty.getScalingFactor()).add(deviceProperty.getOffset());
				}
				case 2: 
				case 3: {
					this.assertValueClass(displayParameter, deviceProperty, deviceValue, new Class<?>[]{String.class, SerialNumber.class});
					return deviceValue.toString();
				}
				case 4: {
					this.assertValueClass(displayParameter, deviceProperty, deviceValue, new Class<?>[]{BigDecimal.class});
					if(displayParameter.getEnumValues() == null) {
						throw new IllegalStateException(("Display parameter " + displayParameter.getName() + " must have enum values specified in UI profile").toString());
					}
					// The raw number is truncated to an int and used as the enum key; an index
					// with no entry yields null from the BiMap.
					return displayParameter.getEnumValues().get(((BigDecimal)deviceValue).intValue());
				}
				default: {
					break;
				}
				}
			}
			throw new UnsupportedOperationException("Parameters with displayType " + displayParameter.getDisplayType() + " are not supported");
		}
		return deviceValue;
	}

	/**
	 * Wraps script errors with the parameter's name. For ENUM parameters, a non-null result is
	 * turned into its TranslatedString, and a bad name is reported as a script error too.
	 */
	private final Object evaluateDisplayScript(DisplayParameter displayParameter, JavaScriptFunction function, Map<String, ?> scriptInput, Class<?> resultClass) throws JavascriptException {
		Object result;
		try {
			result = this.javaScriptExecutor.executeAs(scriptInput, function, resultClass);
		}
		catch(JavascriptException e) {
			throw new JavascriptException("javascript error in function getDisplayValue of parameter " + displayParameter.getName(), e);
		}
		if(result != null) {
			if(displayParameter.getDisplayType() == DisplayType.ENUM) {
				return this.resolveEnumTranslation(result, displayParameter);
			}
		}
		return result;
	}

	/**
	 * Reads each output property from the script result by its property name, so a name the script
	 * does not set gives null. A null there makes computeDeviceValues discard the whole change.
	 */
	private final Map<DeviceProperty, Object> evaluateSetDeviceValues(JavaScriptFunction function, Map<String, ?> scriptInput, Set<DeviceProperty> outputProperties, DisplayParameter displayParameter) throws JavascriptException {
		Map<String, ?> scriptResult;
		try {
			scriptResult = this.javaScriptExecutor.execute(scriptInput, function);
		}
		catch(JavascriptException e) {
			throw new JavascriptException("javascript error in function setDeviceValues of parameter " + displayParameter.getName(), e);
		}
		Map<DeviceProperty, Object> deviceValues = Maps.newLinkedHashMapWithExpectedSize(outputProperties.size());
		for(DeviceProperty deviceProperty: outputProperties) {
			Object value = scriptResult.get(deviceProperty.getPropertyName());
			if(value instanceof BigDecimal) {
				// BigDecimal results are rounded to whole numbers half-up, e.g. 12.5 becomes 13.
				value = ((BigDecimal)value).setScale(0, RoundingMode.HALF_UP);
			}
			else if(deviceProperty.getType() == PropertyType.INTEGER && deviceProperty.getLength() == 8) {
				// For an INTEGER property of length 8, a String result is parsed to BigDecimal
				// without rounding, and any other type becomes null. A non-numeric string makes
				// the BigDecimal constructor throw NumberFormatException.
				value = value instanceof String ? new BigDecimal((String)value) : null;
			}
			deviceValues.put(deviceProperty, value);
		}
		return new LinkedHashMap<>(deviceValues);
	}

	/**
	 * Matches by property name rather than by DeviceProperty equality. It keeps the profile's
	 * parameter order and drops duplicates.
	 */
	private final Set<DisplayParameter> findAffectedParameters(Set<DeviceProperty> changedProperties, UiProfile uiProfile) {
		Set<String> changedNames = this.collectPropertyNames(changedProperties);
		Iterable<DisplayParameter> parameters = uiProfile.getParameters();
		Collection<DisplayParameter> affectedParameters = new ArrayList<>();
		for(DisplayParameter parameter: parameters) {
			Set<DeviceProperty> inputProperties = parameter.getInputDeviceProperties();
			if(!Collections.disjoint(this.collectPropertyNames(inputProperties), changedNames)) {
				affectedParameters.add(parameter);
			}
		}
		return new LinkedHashSet<>(affectedParameters);
	}

	/**
	 * For each affected parameter, compares its value from the configuration alone with its value
	 * once the new device values take precedence, and records only the differences. The device
	 * values go into the result unchanged.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private final ConfigurationValues buildChangeSet(Map<DeviceProperty, ?> deviceValues, UiProfile uiProfile, Configuration configuration) throws JavascriptException {
		Map<DisplayParameter, Object> parameterValues = new HashMap<>();
		for(DisplayParameter parameter: this.findAffectedParameters(deviceValues.keySet(), uiProfile)) {
			Object currentValue = this.currentDisplayValue(parameter, configuration);
			Object newValue = this.computeDisplayValue(parameter, deviceValues, configuration);
			if(!Objects.equal(currentValue, newValue)) {
				parameterValues.put(parameter, newValue);
			}
		}
		return new ConfigurationValues((Map)deviceValues, parameterValues);
	}

	/**
	 * Carries no device changes, only one parameter value; it is used after a script failure to
	 * restore the shown value.
	 */
	private final ConfigurationValues singleChangeSet(DisplayParameter displayParameter, Object displayValue) {
		Map<DisplayParameter, Object> parameterValues = new HashMap<>();
		parameterValues.put(displayParameter, displayValue);
		return new ConfigurationValues(Collections.emptyMap(), parameterValues);
	}

	/**
	 * Returns null when an input value is missing or the display type is actionable. With a
	 * getDisplayValue script, the script's expected result class follows the display type's switch
	 * case, and numeric results are translated and rounded. Without one, only the first input
	 * property is read, with changed values taking precedence over the configuration.
	 */
	private final Object computeDisplayValue(DisplayParameter displayParameter, Map<DeviceProperty, ?> changedValues, Configuration configuration) throws JavascriptException {
		if(this.isComputable(displayParameter, configuration)) {
			DisplayType displayType = displayParameter.getDisplayType();
			if(!displayType.isActionable()) {
				JavaScriptFunction getDisplayValue = displayParameter.getGetDisplayValue();
				if(this.hasScript(getDisplayValue)) {
					Set<DeviceProperty> inputProperties = displayParameter.getInputDeviceProperties();
					PropertyValueCollector inputMapPreparation = this.javaScriptInputMapPreparation;
					Map<String, Object> scriptInput = inputMapPreparation.collectValuesWithPrecedence(inputProperties, changedValues, configuration);
					DisplayType scriptDisplayType = displayParameter.getDisplayType();
					if(scriptDisplayType == null) {
						throw new UnsupportedOperationException("unknown display parameter type: " + displayParameter.getDisplayType());
					}
					Class<?> resultClass;
					switch(DisplayParameterSwitchMap.displayTypeSwitchMap[scriptDisplayType.ordinal()]) {
					case 1: 
					case 2: 
					case 3: {
						resultClass = String.class;
						break;
					}
					case 4: {
						resultClass = BigDecimal.class;
						break;
					}
					default: {
						throw new UnsupportedOperationException("unknown display parameter type: " + displayParameter.getDisplayType());
					}
					}
					Object result = this.evaluateDisplayScript(displayParameter, getDisplayValue, scriptInput, resultClass);
					return result instanceof Number ? this.roundDisplayNumber(displayParameter, (Number)result) : result;
				}
				Set<DeviceProperty> inputProperties = displayParameter.getInputDeviceProperties();
				DeviceProperty inputProperty = Iterables.getFirst(inputProperties, null);
				PropertyValueCollector inputMapPreparation = this.javaScriptInputMapPreparation;
				Object displayValue = this.toDisplayValue(inputProperty, inputMapPreparation.resolveValue(inputProperty, changedValues, configuration), displayParameter);
				return displayValue instanceof Number ? this.roundDisplayNumber(displayParameter, (Number)displayValue) : displayValue;
			}
		}
		return null;
	}

	/**
	 * Turns the checked script exception into the unchecked ScriptFailure. This lets it leave the
	 * loops in computeChangeSet and be caught once there.
	 */
	private final Object computeDisplayValueSafe(DisplayParameter displayParameter, Map<DeviceProperty, ?> changedValues, Configuration configuration) {
		try {
			return this.computeDisplayValue(displayParameter, changedValues, configuration);
		}
		catch(JavascriptException e) {
			throw new ScriptFailure(e);
		}
	}

	/**
	 * The script must return the name of an enum entry as a String. A non-string or an unknown
	 * name becomes a JavascriptException, so callers handle it like any script error.
	 */
	private final TranslatedString resolveEnumTranslation(Object scriptResult, DisplayParameter displayParameter) throws JavascriptException {
		String name = displayParameter.getName();
		BiMap<?, ?> enumValues = displayParameter.getEnumValues();
		if(!(scriptResult instanceof String)) {
			throw new JavascriptException(("parameter " + name + " has displayType Enum, but getDisplayValue() returned \'" + scriptResult + "\' (expected the name of a TranslatedString, i.e. a String)"));
		}
		Optional<TranslatedString> translatedString = displayParameter.getEnumValueWithName((String)scriptResult);
		if(!translatedString.isPresent()) {
			throw new JavascriptException(("parameter " + name + " has displayType Enum and getDisplayValue() returned \'" + scriptResult + "\', but there is no matching entry in the enumValues " + enumValues));
		}
		return translatedString.get();
	}

	/**
	 * A null parameter is never computable. If the configuration is incomplete, every input
	 * property must be present. In all cases every input value must be non-null, so a parameter
	 * with no input properties is always computable.
	 */
	private final boolean isComputable(DisplayParameter displayParameter, Configuration configuration) {
		if(displayParameter == null) {
			return false;
		}
		for(DeviceProperty deviceProperty: displayParameter.getInputDeviceProperties()) {
			if(!configuration.isComplete() && !configuration.hasProperty(deviceProperty)) {
				return false;
			}
			if(configuration.getValue(deviceProperty) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null function, or null or empty code, counts as no script; whitespace-only code counts as
	 * a script.
	 */
	private final boolean hasScript(JavaScriptFunction jsFunction) {
		if(jsFunction == null) {
			return false;
		}
		CharSequence code = Strings.nullToEmpty(jsFunction.getCode());
		return code.length() > 0;
	}

	/**
	 * Collects names into an insertion-ordered set, so duplicate names collapse into one entry.
	 */
	private final Set<String> collectPropertyNames(Set<DeviceProperty> properties) {
		Collection<String> names = new ArrayList<>(properties.size());
		for(DeviceProperty property: properties) {
			names.add(property.getPropertyName());
		}
		return new LinkedHashSet<>(names);
	}

	/**
	 * Translates the number with resolveOrDefault, then rounds it to the parameter's decimal
	 * digits. Only a BigDecimal result is rounded; other Number types come back unscaled.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends Number> T roundDisplayNumber(DisplayParameter displayParameter, T number) {
		DisplayParameterTranslator translator = this.unitConverter;
		Number convertedNumber = translator.resolveOrDefault(displayParameter, number);
		return (T)this.scaleToDecimals(convertedNumber, displayParameter.getDecimalDigits());
	}

	/**
	 * A bound or other number as the parameter shows it: translated and rounded to its decimal digits.
	 */
	public final String formatValue(DisplayParameter displayParameter, BigDecimal value) {
		// toPlainString avoids exponent notation, e.g. a value of 1E+3 prints as "1000".
		return this.roundDisplayNumber(displayParameter, value).toPlainString();
	}

	/**
	 * Turns one display value into the value stored in the given property. The display type's
	 * switch case decides which property types are allowed.
	 */
	public final Object toDeviceValue(DisplayParameter displayParameter, Object displayValue, DeviceProperty deviceProperty) {
		DisplayType displayType = displayParameter.getDisplayType();
		if(displayType != null) {
			switch(DisplayParameterSwitchMap.deviceValueSwitchMap[displayType.ordinal()]) {
			case 1: {
				this.assertTypeAllowed(displayParameter, deviceProperty, new PropertyType[]{PropertyType.INTEGER, PropertyType.REAL});
				// Numbers are clamped to the parameter's min and max first, compared as doubles.
				Number number = (Number)displayValue;
				if(displayParameter.getMinValue() != null && number.doubleValue() < displayParameter.getMinValue().doubleValue()) {
					number = displayParameter.getMinValue();
				}
				if(displayParameter.getMaxValue() != null && number.doubleValue() > displayParameter.getMaxValue().doubleValue()) {
					number = displayParameter.getMaxValue();
				}
				// REAL properties get a BigDecimal built from the double, which keeps its binary
				// expansion (0.1 becomes 0.1000000000000000055…). Other properties are unscaled:
				// 1.5 with offset -20 and factor 0.1 gives 21.5 / 0.1 ≈ 215, and Math.round
				// absorbs the floating-point error.
				return deviceProperty.getType() == PropertyType.REAL ? new BigDecimal(number.doubleValue()) : new BigDecimal(Math.round((number.doubleValue() - deviceProperty.getOffset().doubleValue()) / deviceProperty.getScalingFactor().doubleValue())).setScale(0, RoundingMode.HALF_UP);
			}
			case 2: {
				this.assertTypeAllowed(displayParameter, deviceProperty, new PropertyType[]{PropertyType.STRING, PropertyType.SERIAL});
				if(deviceProperty.getType() == PropertyType.STRING) {
					return displayValue;
				}
				try {
					// A parse failure is rethrown with the parameter name and the rejected string.
					return SerialNumber.parse(displayValue.toString());
				}
				catch(IllegalArgumentException e) {
					throw new IllegalArgumentException(("Setting display parameter \'" + displayParameter.getName() + "\' failed because string \'" + displayValue + "\' is not a valid serial number"), e);
				}
			}
			case 3: {
				// Returned unchanged, with no check of the property type.
				return displayValue;
			}
			case 4: {
				this.assertTypeAllowed(displayParameter, deviceProperty, new PropertyType[]{PropertyType.INTEGER});
				if(displayParameter.getEnumValues() == null) {
					throw new IllegalStateException(("Display parameter " + displayParameter.getName() + "  must have enum values specified in UI profile").toString());
				}
				// Looks the display value up in the inverted enum map to get its index, which is
				// stored as a whole BigDecimal.
				Map<?, ?> inverseEnumValues = displayParameter.getEnumValues().inverse();
				Integer enumIndex = (Integer)inverseEnumValues.get(displayValue);
				if(enumIndex == null) {
					throw new IllegalArgumentException(("Display parameter " + displayParameter.getName() + " does not have an enum value " + displayValue).toString());
				}
				return new BigDecimal(enumIndex.intValue());
			}
			}
		}
		throw new UnsupportedOperationException("Parameters with displayType " + displayParameter.getDisplayType() + " are not supported");
	}

	/**
	 * Prepares a display value for a setDeviceValues script. An ENUM value becomes its name, and a
	 * BigDecimal with decimal digits above zero becomes a double; such a parameter must have type
	 * NUMBER or the call throws. Any other BigDecimal becomes a plain string when the parameter
	 * asks for it, else a long, which drops the fraction (3.7 gives 3). All other values pass
	 * through unchanged.
	 */
	public final Object toScriptValue(DisplayParameter displayParameter, Object displayValue) {
		if(displayValue != null && displayParameter.getDisplayType() == DisplayType.ENUM) {
			if(!(displayValue instanceof TranslatedString)) {
				throw new IllegalArgumentException("Failed requirement.".toString());
			}
			return ((TranslatedString)displayValue).getName();
		}
		boolean isDecimal = displayValue instanceof BigDecimal;
		if(isDecimal && displayParameter.getDecimalDigits() > 0) {
			if(displayParameter.getDisplayType() != DisplayType.NUMBER) {
				throw new IllegalArgumentException("Failed requirement.".toString());
			}
			if(displayParameter.getDecimalDigits() <= 0) {
				throw new IllegalArgumentException("Failed requirement.".toString());
			}
			return ((BigDecimal)displayValue).doubleValue();
		}
		return isDecimal && displayParameter.transformDisplayValueToString() ? ((BigDecimal)displayValue).toPlainString() : (isDecimal ? ((BigDecimal)displayValue).longValue() : displayValue);
	}

	/**
	 * The steps run in order: validate, round to the decimal digits (21.456 with one digit gives
	 * 21.5), translate, compute the device values, then recompute the dependent parameters. Errors
	 * other than script errors propagate to the caller.
	 */
	public final ConfigurationValues updateDisplayValue(DisplayParameter displayParameter, Object newDisplayValue, UiProfile uiProfile, Configuration configuration) {
		this.validateDisplayValue(displayParameter, newDisplayValue);
		Object scaledValue = this.scaleToDecimals(newDisplayValue, displayParameter.getDecimalDigits());
		Object convertedValue = this.unitConverter.resolveOr(displayParameter, scaledValue);
		ConfigurationValues changeSet;
		try {
			Map<DeviceProperty, Object> deviceValues = this.computeDeviceValues(displayParameter, convertedValue, configuration);
			changeSet = this.buildChangeSet(deviceValues, uiProfile, configuration);
			// When the edited parameter has no entry yet, its value is recomputed from the new
			// device values. It is recorded if it differs from the current value or from the
			// requested one. For example, entering 150 with a max of 100 clamps the device value,
			// so the recomputed 100 is recorded and the UI shows what was really stored.
			if(!changeSet.getParameterValues().containsKey(displayParameter)) {
				Object currentValue = this.currentDisplayValue(displayParameter, configuration);
				Object resultingValue = this.computeDisplayValue(displayParameter, deviceValues, configuration);
				Object requestedValue = this.unitConverter.resolveOr(displayParameter, newDisplayValue);
				if(!Objects.equal(currentValue, resultingValue) || !Objects.equal(requestedValue, resultingValue)) {
					Map<DisplayParameter, Object> parameterValues = changeSet.getParameterValues();
					parameterValues.put(displayParameter, resultingValue);
					DisplayValueConverter.log.debug("the value of display parameter \'%s\' was adjusted %s -> %s", displayParameter.getName(), newDisplayValue, resultingValue);
				}
			}
		}
		catch(JavascriptException e) {
			DisplayValueConverter.log.profileError("cannot calculate changeset for display parameter \'%s\' with new value \'%s\',%n  due to %s,%n  caused by %s", displayParameter.getName(), newDisplayValue, e, e.getCause());
			// On a script error, the change set holds only the parameter's current value, so the
			// display falls back to it.
			return this.singleChangeSet(displayParameter, this.currentDisplayValue(displayParameter, configuration));
		}
		DisplayValueConverter.log.debug("new display value %s for parameter \'%s\' results in change set %s", newDisplayValue.toString(), displayParameter.getName(), changeSet.toString());
		return changeSet;
	}

	/**
	 * A property counts as changed when the filter includes it, its new value is non-null and that
	 * value differs from the original. Each affected parameter is computed against the original
	 * configuration with the changed values taking precedence, and parameters giving null are left
	 * out. Each kept parameter is computed twice, once to test and once to store. Any script
	 * failure abandons the whole set and returns ConfigurationValues.EMPTY.
	 */
	public final ConfigurationValues computeChangeSet(UiProfile uiProfile, Configuration originalConfiguration, Configuration newConfiguration, DevicePropertyFilter filter) {
		try {
			Iterable<DeviceProperty> properties = originalConfiguration.getDeviceProfile().getProperties();
			Collection<DeviceProperty> changedProperties = new ArrayList<>();
			for(DeviceProperty deviceProperty: properties) {
				if(filter.includes(deviceProperty) && newConfiguration.getValue(deviceProperty) != null && !Objects.equal(originalConfiguration.getValue(deviceProperty), newConfiguration.getValue(deviceProperty))) {
					changedProperties.add(deviceProperty);
				}
			}
			Map<DeviceProperty, Object> changedValues = Maps.newLinkedHashMapWithExpectedSize(changedProperties.size());
			for(DeviceProperty deviceProperty: changedProperties) {
				changedValues.put(deviceProperty, newConfiguration.getValue(deviceProperty));
			}
			Iterable<DisplayParameter> affectedParameters = this.findAffectedParameters(changedValues.keySet(), uiProfile);
			Collection<DisplayParameter> computableParameters = new ArrayList<>();
			for(DisplayParameter parameter: affectedParameters) {
				if(this.computeDisplayValueSafe(parameter, changedValues, originalConfiguration) != null) {
					computableParameters.add(parameter);
				}
			}
			Map<DisplayParameter, Object> parameterValues = Maps.newLinkedHashMapWithExpectedSize(computableParameters.size());
			for(DisplayParameter parameter: computableParameters) {
				parameterValues.put(parameter, this.computeDisplayValueSafe(parameter, changedValues, originalConfiguration));
			}
			return new ConfigurationValues(changedValues, parameterValues);
		}
		catch(ScriptFailure failure) {
			DisplayValueConverter.log.profileErrorWithException(failure.getScriptException(), "cannot calculate change set ");
			return ConfigurationValues.EMPTY;
		}
	}

	/**
	 * Passes an empty change map, so the value comes from the configuration alone. A script error
	 * is logged and gives null, which buildChangeSet then treats as differing from any non-null
	 * new value.
	 */
	public final Object currentDisplayValue(DisplayParameter displayParameter, Configuration configuration) {
		try {
			return this.computeDisplayValue(displayParameter, Collections.emptyMap(), configuration);
		}
		catch(JavascriptException e) {
			DisplayValueConverter.log.profileErrorWithException(e, "cannot determine display value for parameter %s", displayParameter.getName());
			return null;
		}
	}

	/**
	 * Only a BigDecimal is rounded, half-up, e.g. 2.345 with 2 digits gives 2.35; any other value
	 * is returned as it is.
	 */
	@SuppressWarnings("unchecked")
	public final <T> T scaleToDecimals(T value, int decimalDigits) {
		return value instanceof BigDecimal ? (T)((BigDecimal)value).setScale(decimalDigits, RoundingMode.HALF_UP) : value;
	}
}
