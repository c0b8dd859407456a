/*
 * Wraps one value of any type. getPayload() casts it to the caller's expected type, so a mismatch
 * fails at the caller.
 */
package ch.evvarix.nfcapp.cloud;

public class CloudPayload {

    private final Object payload;

    public CloudPayload(Object payload) {
        this.payload = payload;
    }

    public <T> T getPayload() {
        //noinspection unchecked
        return (T) payload;
    }

    @Override
    public String toString() {
        return "{" +
                "payload=" + payload +
                '}';
    }
}
