package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.c.c_2;

import e.b.a;

/**
 * Builds ParameterStatusEvaluator instances from three holders of its constructor arguments.
 */
public final class ParameterStatusEvaluatorFactory implements c_2<ParameterStatusEvaluator> {

	private final a<DisplayValueConverter> changeSetCalculatorProvider;
	private final a<JavaScriptExecutor> javaScriptExecutorProvider;
	private final a<PropertyValueCollector> javaScriptInputMapPreparationProvider;

	public ParameterStatusEvaluatorFactory(a<DisplayValueConverter> changeSetCalculatorProvider, a<JavaScriptExecutor> javaScriptExecutorProvider, a<PropertyValueCollector> javaScriptInputMapPreparationProvider) {
		this.changeSetCalculatorProvider = changeSetCalculatorProvider;
		this.javaScriptExecutorProvider = javaScriptExecutorProvider;
		this.javaScriptInputMapPreparationProvider = javaScriptInputMapPreparationProvider;
	}

	public static ParameterStatusEvaluatorFactory create(a<DisplayValueConverter> changeSetCalculatorProvider, a<JavaScriptExecutor> javaScriptExecutorProvider, a<PropertyValueCollector> javaScriptInputMapPreparationProvider) {
		return new ParameterStatusEvaluatorFactory(changeSetCalculatorProvider, javaScriptExecutorProvider, javaScriptInputMapPreparationProvider);
	}

	public static ParameterStatusEvaluator newInstance(DisplayValueConverter changeSetCalculator, JavaScriptExecutor javaScriptExecutor, PropertyValueCollector javaScriptInputMapPreparation) {
		return new ParameterStatusEvaluator(changeSetCalculator, javaScriptExecutor, javaScriptInputMapPreparation);
	}

	@Override
	public ParameterStatusEvaluator get() {
		// Every call builds a new evaluator with an empty status map; setUiModel still has to be
		// called on it before it is refreshed.
		return newInstance(changeSetCalculatorProvider.get(), javaScriptExecutorProvider.get(), javaScriptInputMapPreparationProvider.get());
	}
}
