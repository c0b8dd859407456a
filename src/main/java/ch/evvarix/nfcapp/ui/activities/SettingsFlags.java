/*
 * Boolean switches for cloud, debug and logging; SettingsActivity receives one through
 * injectSettingHandler.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface SettingsFlags {
    boolean isCloudEnabled();

    boolean isDebugEnabled();

    boolean isLoggingEnabled();
}
