/*
 * Computes a health severity for each display parameter by running its status JavaScript function,
 * and caches the results for the label-provider methods, which roll them up to section, screen and
 * overall severities through Severity.combiner.mostSevere. setUiModel must be called before
 * refresh or onDevicePropertiesChanged, since both walk the model's screens and read its
 * configuration and parameter values. refresh re-rates every parameter, while
 * onDevicePropertiesChanged re-rates only parameters whose input or output properties meet the
 * changed set. Each pass ends with one event posted to the binding, if one is set.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.e.Severity;
import ch.evvarix.nfcapp.model.config.LabelProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.JavascriptException;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;
import ch.evvarix.nfcapp.profile.javascript.StatusKey;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ParameterStatusEvaluator implements LabelProvider {

	private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(ParameterStatusEvaluator.class);

	private final DisplayValueConverter changeSetCalculator;
	private final JavaScriptExecutor javaScriptExecutor;
	private final PropertyValueCollector javaScriptInputMapPreparation;
	/**
	 * Holds the last non-null severity per parameter; entries are replaced but never removed, so
	 * the aggregates include every parameter rated so far.
	 */
	private final Map<DisplayParameter, Severity> parameterStates;
	private Binder binding;
	private UiConfiguration uiModel;

	public ParameterStatusEvaluator(
			DisplayValueConverter changeSetCalculator,
			JavaScriptExecutor javaScriptExecutor,
			PropertyValueCollector javaScriptInputMapPreparation) {
		this.changeSetCalculator = changeSetCalculator;
		this.javaScriptExecutor = javaScriptExecutor;
		this.javaScriptInputMapPreparation = javaScriptInputMapPreparation;
		this.parameterStates = new HashMap<>();
	}

	/**
	 * Returns null when the parameter has no status function, when the script fails, when it
	 * returns null or an empty string, or when it returns text that is not exactly a Severity
	 * constant name.
	 */
	private Severity evaluateHealthStatus(final DisplayParameter parameter) {
		JavaScriptFunction getHealthStatus = parameter.getGetHealthStatus();
		if (getHealthStatus != null) {
			final Set<DeviceProperty> inputProperties = parameter.getInputDeviceProperties() != null ? parameter.getInputDeviceProperties() : Collections.emptySet();
			Map<String, Object> injectedValues = buildInputMap(inputProperties);
			final Object displayValue = changeSetCalculator.toScriptValue(parameter, uiModel.getParameterValue(parameter));
			// The script sees the collected input property values plus the parameter's current
			// model value, converted for scripts, under the display-value key; put replaces any
			// input already stored under that key.
			injectedValues.put(StatusKey.DISPLAY_VALUE_PROPERTY_NAME.getKeyName(), displayValue);
			// Declared outside the try so the IllegalArgumentException handler can log the
			// rejected string.
			String result = null;

			try {
				result = javaScriptExecutor.executeAs(injectedValues, getHealthStatus, String.class);
				// Severity.valueOf is case-sensitive and throws IllegalArgumentException for any
				// other text, which the second handler turns into a logged null.
				return result != null && !"".equals(result) ? Severity.valueOf(result) : null;

			} catch (JavascriptException e) {
				log.profileErrorWithException(e, "cannot execute 'getHealthStatusJsCode' of %s", parameter.getName());

			} catch (IllegalArgumentException e) {
				log.profileErrorWithException(e, "javascript function getHealthStatusJsCode of parameter '%s' returned illegal value '%s' (allowed values: %s)",
						parameter.getName(), result, Arrays.toString(Severity.values()));
			}
		}

		return null;
	}

	private Map<String, Object> buildInputMap(final Set<DeviceProperty> deviceProperties) {
		return javaScriptInputMapPreparation.collectValues(deviceProperties, uiModel.getConfiguration());
	}

	private void notifyBinding() {
		if (binding != null) {
			binding.post(ValueChangeEvent.createInitial(this, "!", ""));
		}
	}

	/**
	 * True when the parameter's input and output properties together share a member with the
	 * changed set; for example inputs {A}, outputs {B} and changed {B, C} leave {B}, so the
	 * parameter is affected. A null set or a null parameter yields false.
	 */
	private boolean isAffectedBy(final Set<DeviceProperty> changedDeviceProperties, final DisplayParameter parameter) {
		if (changedDeviceProperties != null && parameter != null) {
			final Set<DeviceProperty> inputDeviceProperties = parameter.getInputDeviceProperties() != null ? parameter.getInputDeviceProperties() : Collections.emptySet();
			final Set<DeviceProperty> outputDeviceProperties = parameter.getOutputDeviceProperties() != null ? parameter.getOutputDeviceProperties() : Collections.emptySet();
			// retainAll changes the set it is called on, so working on a copy leaves the
			// parameter's own sets untouched.
			final Set<DeviceProperty> effectedProperties = new HashSet<>(inputDeviceProperties);
			effectedProperties.addAll(outputDeviceProperties);
			effectedProperties.retainAll(changedDeviceProperties);
			return !effectedProperties.isEmpty();
		}

		return false;
	}

	private void updateParameterStatus(final DisplayParameter parameter) {
		Severity newStatus = evaluateHealthStatus(parameter);
		// A null evaluation leaves any earlier stored severity in place instead of clearing it.
		if(newStatus != null) {
			parameterStates.put(parameter, newStatus);
		}
	}

	private void updateParameterStatuses(Set<DeviceProperty> changedDeviceProperties) {
		for (Screen screen : uiModel.getUiProfile().getScreens()) {
			for (Section section : screen.getSections()) {
				for (DisplayParameter displayParameter : section.getParameters()) {

					// Null changedDeviceProperties indicates a full refresh request
					if (changedDeviceProperties == null || isAffectedBy(changedDeviceProperties, displayParameter)) {
						updateParameterStatus(displayParameter);
					}
				}
			}
		}

		// Posted even when no parameter was affected, so listeners hear about every pass.
		notifyBinding();
	}

	@Override
	public Severity getDefaultText() {
		// Combines every stored severity regardless of screen, and stays null until at least one
		// parameter has been rated.
		return parameterStates.isEmpty() ? null : Severity.combiner.mostSevere(parameterStates.values());
	}

	@Override
	public Severity getScreenText(Screen screen) {
		// Null for a screen with no sections; sections whose own aggregate is null are left out,
		// and getSectionText runs twice for each section that passes.
		return screen.getSections().isEmpty() ? null :
				Severity.combiner.mostSevere(
						screen.getSections().stream()
								.filter(s -> getSectionText(s) != null)
								.map(s -> getSectionText(s))
								.collect(Collectors.toList())
				);
	}

	@Override
	public Severity getParameterText(DisplayParameter parameter) {

		return parameterStates.get(parameter);
	}

	@Override
	public Severity getSectionText(Section section) {
		// The same roll-up one level down: parameters with no stored severity are ignored, and a
		// section with no parameters yields null.
		return section.getParameters().isEmpty() ? null :
				Severity.combiner.mostSevere(
						section.getParameters().stream().
								filter(p -> getParameterText(p) != null).
								map(p -> getParameterText(p)).
								collect(Collectors.toList())
				);
	}

	public final void setBinding(final Binder binding) {
		this.binding = binding;
	}

	public final void setUiModel(final UiConfiguration uiModel) {
		this.uiModel = uiModel;
	}

	/**
	 * Evaluate everything from scratch
	 */
	public final void refresh() {
		updateParameterStatuses(null);
	}

	public final void onDevicePropertiesChanged(final Set<DeviceProperty> changedDeviceProperties) {
		updateParameterStatuses(changedDeviceProperties);
	}
}
