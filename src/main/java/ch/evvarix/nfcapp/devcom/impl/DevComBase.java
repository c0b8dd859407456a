/*
 * An empty class with no fields or methods, so it adds no behaviour.
 */
package ch.evvarix.nfcapp.devcom.impl;

public class DevComBase {
}
