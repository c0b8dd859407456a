/*
 * Dagger members injector for ReleaseCodeSettingsActivity. injectMembers takes one value from each
 * of its four providers and assigns each to an activity field through the static inject methods.
 * Those methods can also be called directly with ready-made values.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReleaseCodeSettingsInjector implements MembersInjector<ReleaseCodeSettingsActivity> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<ClipboardManager> clipboardManagerProvider;

  private final Provider<ReleaseCodeAdapter> viewModelProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  public ReleaseCodeSettingsInjector(
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<ClipboardManager> clipboardManagerProvider,
      Provider<ReleaseCodeAdapter> viewModelProvider,
      Provider<ApplicationPreferences> preferencesProvider) {
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.clipboardManagerProvider = clipboardManagerProvider;
    this.viewModelProvider = viewModelProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public void injectMembers(ReleaseCodeSettingsActivity instance) {
    // get() is called on each provider per injection, so each activity receives whatever the
    // providers return at that moment.
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
    injectClipboardManager(instance, clipboardManagerProvider.get());
    // The value from the view model provider ends up in the activity's listAdapter field.
    injectViewModel(instance, viewModelProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectInputMethodManager(ReleaseCodeSettingsActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectClipboardManager(ReleaseCodeSettingsActivity instance,
      ClipboardManager clipboardManager) {
    instance.clipboardManager = clipboardManager;
  }

  /**
   * viewModel is typed Object and cast, so any value that is not a ReleaseCodeAdapter throws
   * ClassCastException.
   */
  public static void injectViewModel(ReleaseCodeSettingsActivity instance,
      Object viewModel) {
    instance.listAdapter = (ReleaseCodeAdapter) viewModel;
  }

  public static void injectPreferences(ReleaseCodeSettingsActivity instance,
      ApplicationPreferences preferences) {
    // Overwrites any preferences already set on the instance.
    instance.preferences = preferences;
  }
}
