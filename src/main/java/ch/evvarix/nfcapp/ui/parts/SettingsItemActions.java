package ch.evvarix.nfcapp.ui.parts;

import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo;

/**
 * Static handlers for settings item events. notifyChange has an empty body.
 */
public final class SettingsItemActions {

    // default handler: name changes are ignored
    public static void notifyChange(ConnectionSettingsItemView.NameChangeListener listener, ConverterInfo device, String name) {
    }
}
