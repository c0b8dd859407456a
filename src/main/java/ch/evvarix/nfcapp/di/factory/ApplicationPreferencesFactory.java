/*
 * Supplies ApplicationPreferences through Dagger by drawing a Context, a BluetoothAdapter and a
 * Bus from their providers and passing them to AppModule.provideApplicationPreferences. The static
 * helper rejects a null result with the given message, and create() is a shortcut for the
 * constructor.
 */
package ch.evvarix.nfcapp.di.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationPreferencesFactory implements Factory<ApplicationPreferences> {
  private final AppModule module;

  private final Provider<Context> context;

  private final Provider<BluetoothAdapter> adapter;

  private final Provider<Bus> ioScope;

  public ApplicationPreferencesFactory(AppModule module, Provider<Context> context,
      Provider<BluetoothAdapter> adapter, Provider<Bus> ioScope) {
    this.module = module;
    this.context = context;
    this.adapter = adapter;
    this.ioScope = ioScope;
  }

  @Override
  public ApplicationPreferences get() {
    // The module builds a new ApplicationPreferences on every call, so each get() yields a
    // distinct object unless the component caches the binding. The adapter passed in may be null
    // on devices without Bluetooth.
    return provideApplicationPreferences(module, context.get(), adapter.get(), ioScope.get());
  }

  public static ApplicationPreferencesFactory create(AppModule module, Provider<Context> context,
      Provider<BluetoothAdapter> adapter, Provider<Bus> ioScope) {
    return new ApplicationPreferencesFactory(module, context, adapter, ioScope);
  }

  public static ApplicationPreferences provideApplicationPreferences(AppModule instance,
      Context context, BluetoothAdapter bluetoothAdapter, Bus ioScope) {
    return Preconditions.checkNotNull(instance.provideApplicationPreferences(context, bluetoothAdapter, ioScope), "Cannot return null from a non-@Nullable @Provides method");
  }
}
