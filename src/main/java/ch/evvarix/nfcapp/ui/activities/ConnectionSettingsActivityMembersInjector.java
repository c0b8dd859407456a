/*
 * Static setters that write preferences, a Bluetooth converter connection, a BLE requirements
 * checker, a converter connection manager and a Handler straight into the matching fields of a
 * ConnectionSettingsActivity. Each method sets exactly one field and checks nothing, so the caller
 * decides which fields get filled and in what order.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Handler;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsChecker;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;


public final class ConnectionSettingsActivityMembersInjector {
  public static void injectPreferences(ConnectionSettingsActivity instance,
      ApplicationPreferences applicationPreferences) {
    instance.applicationPreferences = applicationPreferences;
  }

  public static void injectConnectionManager(ConnectionSettingsActivity instance,
      BluetoothConverterConnection bluetoothConverterManager) {
    instance.bluetoothConverterManager = bluetoothConverterManager;
  }

  public static void injectConnectionHelper(ConnectionSettingsActivity instance,
      BleRequirementsChecker bluetoothSettingsHelper) {
    instance.bluetoothSettingsHelper = bluetoothSettingsHelper;
  }

  public static void injectConnectionListener(ConnectionSettingsActivity instance,
      ConverterConnectionManager connectionHandler) {
    instance.connectionHandler = connectionHandler;
  }

  public static void injectHandler(ConnectionSettingsActivity instance, Handler handler) {
    instance.handler = handler;
  }
}
