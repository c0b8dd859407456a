/*
 * Offers only a static helper that asks AppModule for the InputMethodManager system service of the
 * given Context and throws NullPointerException if the lookup returns null. The class is abstract
 * and defines no get() of its own.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class InputMethodManagerFactory implements Factory<InputMethodManager> {
  public static InputMethodManager provideInputMethodManager(AppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideInputMethodManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
