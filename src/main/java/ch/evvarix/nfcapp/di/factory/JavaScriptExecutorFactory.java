/*
 * Supplies a JavaScriptExecutor by calling the no-argument AppModule.provideProfileBuilder through
 * a static helper that rejects null; the factory holds only the module, so each get() reaches the
 * module again.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() creates a new JavaScriptExecutor through the module. No instance is reused between
 * calls.
 */
public final class JavaScriptExecutorFactory implements Factory<JavaScriptExecutor> {
  private final AppModule module;

  public JavaScriptExecutorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public JavaScriptExecutor get() {
    return provideProfileBuilder(module);
  }

  public static JavaScriptExecutorFactory create(AppModule module) {
    return new JavaScriptExecutorFactory(module);
  }

  /**
   * Throws NullPointerException with the fixed message if the module returns null, so null is
   * never handed out.
   */
  public static JavaScriptExecutor provideProfileBuilder(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideProfileBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
