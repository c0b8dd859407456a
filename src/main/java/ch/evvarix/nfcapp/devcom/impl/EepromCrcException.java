/*
 * IOException raised when a CRC32 check fails. It holds the checked bytes wrapped as EepromData,
 * so a caller can still inspect the data that failed the check.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.model.eeprom.EepromData;

import java.io.IOException;

public final class EepromCrcException extends IOException {
    private final EepromData eepromData;

    public EepromCrcException(byte[] bytes, String expectedCrc, String actualCrc) {
        // The message has the form "Invalid CRC32. Expected=<hex>, Actual=<hex>", with both values
        // passed in already formatted.
        this(new EepromData(bytes), "Invalid CRC32. Expected=" + expectedCrc + ", Actual=" + actualCrc);
    }

    public EepromCrcException(EepromData eepromData, String message) {
        super(message);
        this.eepromData = eepromData;
    }

    public final EepromData getEepromData() {
        return this.eepromData;
    }
}
