/*
 * Cloud error carrying a numeric error code and a message, both passed unchanged to
 * CloudErrorCodeException.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudErrorCodeException;

public final class CloudHttpException extends CloudErrorCodeException {
    public CloudHttpException(int errorCode, String message) {
        super(errorCode, message);
    }
}
