/*
 * States of an NFC operation, each answering the DeviceStatus queries from the constant itself. An
 * answer comes from membership in one of two fixed sets, from equality with SUCCESS, or from the
 * ERROR name prefix. isConnected combines three of these tests and excludes CONVERTER_UPDATE.
 */
package ch.evvarix.nfcapp.ui.activities;

import java.util.EnumSet;

public enum OperationState implements DeviceStatus {
    READY,
    NFC_TAG_CONNECTED,
    CONVERTER_OFF,
    CONVERTER_POWER_SAVING,
    CONVERTER_UPDATE,
    WRITING,
    READING,
    ERROR_WRITE_FAILED,
    ERROR_WRITE_WRONG_POWER_STATE,
    ERROR_VALUES_NOT_SET,
    ERROR_TRY_AGAIN,
    ERROR_POWER_ON,
    ERROR_PROFILE_MISMATCH,
    ERROR_UNSUPPORTED_TAG,
    ERROR_EEPROM_UNINITIALIZED,
    ERROR_WRONG_DEVICE,
    ERROR_WRONG_TYPE,
    ERROR_OTHER,
    SUCCESS,
    /**
     * ERROR_WRONG_POWER_STATE comes after SUCCESS, so declaration order does not group the errors;
     * isPowerOn works from the name prefix instead of ordinals.
     */
    ERROR_WRONG_POWER_STATE,
	;

	/**
	 * CONVERTER_UPDATE is in both sets, so it answers true for isSupported and for isError at the
	 * same time.
	 */
	private static final EnumSet<OperationState> readingWritingUpdateStates =
            EnumSet.of(READING, WRITING, CONVERTER_UPDATE);

    private static final EnumSet<OperationState> converterAttentionStates =
            EnumSet.of(CONVERTER_OFF, CONVERTER_POWER_SAVING, CONVERTER_UPDATE);

    @Override
    public boolean isConnected() {
        // For example, READING is true through isSupported, ERROR_OTHER is true through isPowerOn,
        // and READY fails all three tests. CONVERTER_UPDATE passes isSupported but is still
        // excluded here.
        return (isEnabled() || isSupported() || isPowerOn()) && this != CONVERTER_UPDATE;
    }

    @Override
    public boolean isReady() {
        // This is false for every constant, READY included.
        return false;
    }

    @Override
    public boolean isLocked() {
        return DefaultCapabilityChecks.isNeverFaulty(this);
    }

    @Override
    public boolean isError() {
        return converterAttentionStates.contains(this);
    }

    @Override
    public boolean isEnabled() {
        return this == SUCCESS;
    }

    @Override
    public boolean isSupported() {
        return readingWritingUpdateStates.contains(this);
    }

    @Override
    public boolean isPowerOn() {
        // every state whose name starts with ERROR counts here
        return name().startsWith("ERROR");
    }
}
