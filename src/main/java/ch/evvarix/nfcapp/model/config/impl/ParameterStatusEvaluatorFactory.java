/*
 * Dagger Factory that builds ParameterStatusEvaluator instances from three providers. get() asks
 * each provider for a value on every call and passes the values to the constructor through
 * newInstance, so every call yields a new evaluator with an empty status map. create is the static
 * way to build the factory, and newInstance takes the dependencies directly without providers. The
 * returned evaluator still needs setUiModel, and optionally setBinding, before it is refreshed.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParameterStatusEvaluatorFactory implements Factory<ParameterStatusEvaluator> {

	private final Provider<DisplayValueConverter> changeSetCalculatorProvider;
	private final Provider<JavaScriptExecutor> javaScriptExecutorProvider;
	private final Provider<PropertyValueCollector> javaScriptInputMapPreparationProvider;

	public ParameterStatusEvaluatorFactory(Provider<DisplayValueConverter> changeSetCalculatorProvider, Provider<JavaScriptExecutor> javaScriptExecutorProvider, Provider<PropertyValueCollector> javaScriptInputMapPreparationProvider) {
		this.changeSetCalculatorProvider = changeSetCalculatorProvider;
		this.javaScriptExecutorProvider = javaScriptExecutorProvider;
		this.javaScriptInputMapPreparationProvider = javaScriptInputMapPreparationProvider;
	}

	public static ParameterStatusEvaluatorFactory create(Provider<DisplayValueConverter> changeSetCalculatorProvider, Provider<JavaScriptExecutor> javaScriptExecutorProvider, Provider<PropertyValueCollector> javaScriptInputMapPreparationProvider) {
		return new ParameterStatusEvaluatorFactory(changeSetCalculatorProvider, javaScriptExecutorProvider, javaScriptInputMapPreparationProvider);
	}

	public static ParameterStatusEvaluator newInstance(DisplayValueConverter changeSetCalculator, JavaScriptExecutor javaScriptExecutor, PropertyValueCollector javaScriptInputMapPreparation) {
		return new ParameterStatusEvaluator(changeSetCalculator, javaScriptExecutor, javaScriptInputMapPreparation);
	}

	@Override
	public ParameterStatusEvaluator get() {
		// The providers are queried in constructor-parameter order; whether each one returns a
		// shared or a fresh object depends on how it is bound.
		return newInstance(changeSetCalculatorProvider.get(), javaScriptExecutorProvider.get(), javaScriptInputMapPreparationProvider.get());
	}
}
