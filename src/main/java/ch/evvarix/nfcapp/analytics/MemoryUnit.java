/*
 * Plain enum of three constants, with no fields, methods or conversion logic.
 */
package ch.evvarix.nfcapp.analytics;

public enum MemoryUnit {
    B,
    KB,
    MB
}
