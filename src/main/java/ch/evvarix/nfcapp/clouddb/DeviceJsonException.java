/*
 * Unchecked wrapper, carrying the cause, that the JSON type converters throw when mapping fails.
 */
package ch.evvarix.nfcapp.clouddb;

public class DeviceJsonException extends RuntimeException {

    public DeviceJsonException(Throwable e) {
        super(e);
    }
}
