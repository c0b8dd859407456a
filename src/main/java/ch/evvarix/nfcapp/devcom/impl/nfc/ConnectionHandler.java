/*
 * Switches NFC tag reception for one activity on and off; getName labels log lines.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

public interface ConnectionHandler {

    void enable();

    void disable();

    String getName();

}
