/*
 * No-op hooks: write support is reported as false for any access object, and reset does nothing.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

public final class EepromHooks {
    public static boolean isWriteSupported(EepromAccess eepromAccess) {
        return false;
    }

    public static void reset(EepromAccess eepromAccess) {
    }
}
