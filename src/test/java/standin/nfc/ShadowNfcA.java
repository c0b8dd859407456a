package standin.nfc;

import android.nfc.tech.NfcA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Robolectric shadow of NfcA that reaches the stand-in device of the tag (see {@link StandInTags}).
 */
@Implements(NfcA.class)
public class ShadowNfcA extends ShadowBasicTagTechnology {

    @RealObject
    private NfcA realNfcA;
    /**
     * Kept only for getTimeout; transceive ignores it.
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
        // Without a connect call the command fails here and never reaches the device.
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        // The lookup key is the tag's UID plus its cookie; an unknown device or a null answer is
        // thrown as TagLostException.
        return StandInTags.transceive(realNfcA.getTag(), data);
    }
}
