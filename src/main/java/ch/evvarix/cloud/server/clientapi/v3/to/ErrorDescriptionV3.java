/*
 * Carries the message of an error reply; the message stays null until it is set or deserialized.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class ErrorDescriptionV3 {

    private String message;

    public ErrorDescriptionV3() { /* for deserialization */ }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
