/*
 * Configuration flags; its only constant is NFC_SILENCE_FLAG.
 */
package ch.evvarix.nfcapp.model.config;

public enum ConfigurationFlag {
    NFC_SILENCE_FLAG
}
