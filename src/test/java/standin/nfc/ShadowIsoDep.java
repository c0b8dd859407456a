/*
 * Robolectric shadow of IsoDep that keeps the timeout set on it and forwards transceive, after
 * checking that ShadowBasicTagTechnology marks it connected, to StandInTags with the real object's
 * tag.
 */
package standin.nfc;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Robolectric shadow of IsoDep that reaches the stand-in device of the tag (see {@link StandInTags}).
 */
@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowBasicTagTechnology {

    @RealObject
    private IsoDep realIsoDep;
    /**
     * Only stored and returned; transceive never uses it.
     */
    private int timeout;

    @Implementation
    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        // Calling transceive before connect fails here with an unchecked exception and never
        // reaches the device.
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        // The tag carries the UID and cookie StandInTags looks up; an unknown device or a null
        // answer comes back as TagLostException.
        return StandInTags.transceive(realIsoDep.getTag(), data);
    }
}
