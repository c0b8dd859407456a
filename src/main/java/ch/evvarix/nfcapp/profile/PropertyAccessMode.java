package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

@Keep
public enum PropertyAccessMode {

    EEPROM,           // Property is accessed via EEPROM
    MP_TUNNEL,        // Property is accessed via the MP tunnel
    BOTH,             // Property is accessed via EEPROM as well as via the MP tunnel
    NOT_ON_DEVICE;    // Property is not located on the device


    /**
     * BOTH counts as EEPROM access and as MP access. hasOnlyEepromAccess is false for BOTH.
     */
    public boolean hasEepromAccess() {
        return this == EEPROM || this == BOTH;
    }

    public boolean hasMpAccess() {
        return this == MP_TUNNEL || this == BOTH;
    }

    public boolean hasOnlyEepromAccess() {
        return this == EEPROM;
    }

    public boolean isNotOnDevice() {
        return this == NOT_ON_DEVICE;
    }

    public boolean isOnDevice() {
        return this != NOT_ON_DEVICE;
    }
}
