package ch.evvarix.nfcapp.profile.validator;

/**
 * Value written to the property MockCrcUpdateAndRestartTrigger: a MOCK-based device then
 * recomputes its CRC and reloads its configuration from EEPROM.
 */
public final class MockCrcTrigger {

    private MockCrcTrigger() {
    }

    public static byte[] getBytes() {
        return new byte[]{1};
    }
}
