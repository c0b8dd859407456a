/*
 * Decides which sections and display parameters are shown by running each item's isVisible
 * JavaScript function over the current device property values, and caches the boolean per item. An
 * item with no function counts as visible. Queries combine that cache with the expert-mode flag,
 * and anything never evaluated reads as hidden, so setUiModel and then refresh must run before
 * queries mean anything. Each update pass, and each real expert-mode change, posts one event to
 * the binding, if one is set.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.config.ParameterVisibility;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.VisibilityProvider;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.JavascriptException;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VisibilityEvaluator implements ParameterVisibility {

	private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(VisibilityEvaluator.class);

	private final JavaScriptExecutor javaScriptExecutor;
	private final PropertyValueCollector javaScriptInputMapPreparation;
	private boolean expertModeEnabled;
	/**
	 * Keys are both Section and DisplayParameter objects; entries are overwritten on re-evaluation
	 * but never removed.
	 */
	private final HashMap<VisibilityProvider, Boolean> visibilityByItem;
	private Binder binding;
	private UiConfiguration uiModel;

	public VisibilityEvaluator(
			JavaScriptExecutor javaScriptExecutor,
			PropertyValueCollector javaScriptInputMapPreparation) {
		this.javaScriptExecutor = javaScriptExecutor;
		this.javaScriptInputMapPreparation = javaScriptInputMapPreparation;
		this.visibilityByItem = new HashMap<>();
	}

	/**
	 * A JavascriptException, including a null result from executeBooleanFunction, hides the item
	 * instead of propagating.
	 */
	private boolean evaluateVisibility(VisibilityProvider item, Map<String, Object> injectedValues) {
		final JavaScriptFunction jsCode = item.isVisible();
		if (jsCode != null) {
			try {
				return executeBooleanFunction(jsCode, injectedValues);

			} catch (JavascriptException e) {
				log.profileErrorWithException(e, "Cannot execute isVisible of %s %s",
						item.getClass().getSimpleName(), item);
				return false;
			}
		}

		return true;
	}

	private boolean executeBooleanFunction(JavaScriptFunction function, Map<String, Object> injectedValues) throws JavascriptException {
		final Boolean r = javaScriptExecutor.executeAs(injectedValues, function, Boolean.class);
		if (r == null) {
			throw new JavascriptException(String.format("JavaScript function returned null (expected true/false), injected variables: %s", injectedValues));
		}

		return r;
	}

	private void notifyBinding() {
		if (binding != null) {
			binding.post(ValueChangeEvent.createInitial(this, "$", ""));
		}
	}

	/**
	 * Decides whether an item needs re-evaluation in this pass; the function judges this from the
	 * names of the changed properties, so changed properties named a and b are passed as the list
	 * [a, b].
	 */
	private boolean mayAccessChangedProperties(final Set<DeviceProperty> changedDeviceProperties, final JavaScriptFunction function) {
		if (changedDeviceProperties == null) {
			// full update
			return true;
		}

		// On a partial update an item without a function keeps its cached value, which a full
		// refresh sets to true.
		if (function == null) {
			// function not set -> always visible
			return false;
		}

		return function.mayAccessVariables(changedDeviceProperties.stream().map(DeviceProperty::getPropertyName).collect(Collectors.toList()));
	}

	private void updateVisibility(VisibilityProvider item, Map<String, Object> injectedValues) {
		visibilityByItem.put(item, evaluateVisibility(item, injectedValues));
	}

	private void updateVisibilities(Set<DeviceProperty> changedDeviceProperties) {
		// Walks every screen's sections, listing each section before its own parameters, and keeps
		// only items whose visibility may depend on the change.
		final Collection<VisibilityProvider> changedItems = uiModel.getUiProfile().getScreens().stream()
				.flatMap(s -> s.getSections().stream())
				.flatMap(x -> Stream.concat(Stream.of(x), x.getParameters().stream()))
				.filter(vp -> mayAccessChangedProperties(changedDeviceProperties, vp.isVisible()))
				.collect(Collectors.toList());

		// Input values are collected only when something needs evaluating; they cover every
		// device-profile property, de-duplicated in profile order by the LinkedHashSet, and one
		// map is shared by all functions in the pass.
		if (!changedItems.isEmpty()) {
			// prepare the input data for the JavaScript functions
			Map<String, Object> injectedValues = javaScriptInputMapPreparation.collectValues(new LinkedHashSet<>(uiModel.getDeviceProfile().getProperties()), uiModel.getConfiguration());

			changedItems.forEach(item -> updateVisibility(item, injectedValues));
		}

		// Posted even when no item was re-evaluated.
		notifyBinding();
	}

	@Override
	public boolean isParameterVisible(final DisplayParameter item) {
		// A null item is hidden, an expert-mode parameter needs the flag on, and an item missing
		// from the cache counts as hidden.
		return item != null && (!item.getExpertMode() || expertModeEnabled) && visibilityByItem.getOrDefault(item, false);
	}

	@Override
	public boolean isSectionVisible(Section section) {
		// A section shows only if its parameter list is non-null, at least one parameter is
		// visible and its own function evaluated to true; a section with no parameters stays
		// hidden.
		return section.getParameters() != null && section.getParameters().stream().anyMatch(p -> isParameterVisible(p)) && visibilityByItem.getOrDefault(section, false);
	}

	public final void setBinding(final Binder binding) {
		this.binding = binding;
	}

	/**
	 * Set the expert mode flag
	 *
	 * @param expertMode if expert mode is enabled / disabled
	 */
	public final void setExpertMode(final boolean expertMode) {
		// Only a real change notifies; no script is rerun, because the flag is applied at query
		// time in isParameterVisible.
		if (expertMode != this.expertModeEnabled) {
			this.expertModeEnabled = expertMode;
			notifyBinding();
		}
	}

	/**
	 * Set the UI model containing the parameter information like required properties and JS functions.
	 *
	 * @param uiModel UI model containing the parameter information
	 */
	public final void setUiModel(final UiConfiguration uiModel) {
		this.uiModel = uiModel;
	}

	/**
	 * Evaluate everything from scratch
	 */
	public final void refresh() {
		updateVisibilities(null);
	}

	public final void onDevicePropertiesChanged(final Set<DeviceProperty> changedDeviceProperties) {
		updateVisibilities(changedDeviceProperties);
	}
}
