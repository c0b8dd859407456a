/*
 * Dagger Factory for VisibilityEvaluator: get() draws a script executor and a property value
 * collector from its two providers on every call and builds a new evaluator through newInstance.
 * create and newInstance offer static construction, with providers or with plain dependencies. The
 * evaluator still needs setUiModel, and optionally setBinding, before refresh.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VisibilityEvaluatorFactory implements Factory<VisibilityEvaluator> {

	private final Provider<JavaScriptExecutor> javaScriptExecutorProvider;
	private final Provider<PropertyValueCollector> inputMapPreparationProvider;

	public VisibilityEvaluatorFactory(Provider<JavaScriptExecutor> javaScriptExecutorProvider, Provider<PropertyValueCollector> inputMapPreparationProvider) {
		this.javaScriptExecutorProvider = javaScriptExecutorProvider;
		this.inputMapPreparationProvider = inputMapPreparationProvider;
	}

	public static VisibilityEvaluatorFactory create(Provider<JavaScriptExecutor> javaScriptExecutorProvider, Provider<PropertyValueCollector> inputMapPreparationProvider) {
		return new VisibilityEvaluatorFactory(javaScriptExecutorProvider, inputMapPreparationProvider);
	}

	public static VisibilityEvaluator newInstance(JavaScriptExecutor javaScriptExecutor, PropertyValueCollector javaScriptInputMapPreparation) {
		return new VisibilityEvaluator(javaScriptExecutor, javaScriptInputMapPreparation);
	}

	@Override
	public VisibilityEvaluator get() {
		// Each call returns a new evaluator, which starts with an empty visibility cache and
		// expert mode off.
		return newInstance(javaScriptExecutorProvider.get(), inputMapPreparationProvider.get());
	}
}
