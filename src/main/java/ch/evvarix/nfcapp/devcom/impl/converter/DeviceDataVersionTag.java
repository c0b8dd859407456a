/*
 * Byte tags 1 to 5 that TlvResponseParser looks up in the device-version TLV answer, one for each
 * decoded field.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

enum DeviceDataVersionTag {
        PROTOCOL_VERSION((byte) 1),
        HEADER_VERSION((byte) 2),
        DATA_VERSION((byte) 3),
        EEPROM_START_ADDRESS((byte) 4),
        EEPROM_DATA_LENGTH((byte) 5);

        private final byte value;

        DeviceDataVersionTag(byte code) { this.value = code; }

        public byte getValue() { return value; }
    }
