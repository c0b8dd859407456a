package standin.device;

/**
 * A stand-in device as its NFC chip shows it to the phone: the UID, whether the chip speaks
 * ISO-DEP (else only NfcA), and the answer to one command. A null answer means the chip gave no
 * answer (the phone sees a timeout).
 */
public interface NfcTagDevice {

    byte[] getUid();

    boolean isIsoDep();

    byte[] transceive(byte[] command);
}
