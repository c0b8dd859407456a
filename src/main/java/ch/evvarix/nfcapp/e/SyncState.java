package ch.evvarix.nfcapp.e;

/**
 * Indicates the possible synchronization states
 */
public enum SyncState {
    /**
     * Configuration of drive and configuration in database in sync
     */
    SYNC_SUCCESS,
    /**
     * Configuration of drive and configuration in database not in sync
     */
    SYNC_REQUIRED,
    /**
     * Currently synchronizing configuration
     */
    SYNCING,
    DEFAULT,
    /**
     * error while synchronizing
     */
    SYNC_ERROR,
    /**
     * Indicates that the working configurations must be populated from the currently selected database configurations
     */
    RELOAD_FROM_DATABASE,
    /**
     * Indicates that the drive must be written to
     */
    WRITE_REQUIRED,
    /**
     * Indicates that the drive has been written to
     */
    WRITE_DONE,
    /**
     * Indicates that there was a logout
     */
    LOG_OUT
}
