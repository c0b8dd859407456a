package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.c.c_2;

import e.b.a;

/**
 * Builds VisibilityEvaluator instances from two holders of its constructor arguments.
 */
public final class VisibilityEvaluatorFactory implements c_2<VisibilityEvaluator> {

	private final a<JavaScriptExecutor> javaScriptExecutorProvider;
	private final a<PropertyValueCollector> inputMapPreparationProvider;

	public VisibilityEvaluatorFactory(a<JavaScriptExecutor> javaScriptExecutorProvider, a<PropertyValueCollector> inputMapPreparationProvider) {
		this.javaScriptExecutorProvider = javaScriptExecutorProvider;
		this.inputMapPreparationProvider = inputMapPreparationProvider;
	}

	public static VisibilityEvaluatorFactory create(a<JavaScriptExecutor> javaScriptExecutorProvider, a<PropertyValueCollector> inputMapPreparationProvider) {
		return new VisibilityEvaluatorFactory(javaScriptExecutorProvider, inputMapPreparationProvider);
	}

	public static VisibilityEvaluator newInstance(JavaScriptExecutor javaScriptExecutor, PropertyValueCollector javaScriptInputMapPreparation) {
		return new VisibilityEvaluator(javaScriptExecutor, javaScriptInputMapPreparation);
	}

	@Override
	public VisibilityEvaluator get() {
		// Every call returns a new evaluator with an empty cache, so it reports everything as
		// hidden until setUiModel and refresh have run.
		return newInstance(javaScriptExecutorProvider.get(), inputMapPreparationProvider.get());
	}
}
