/*
 * A callback that processes one cloud request of type T.
 */
package ch.evvarix.nfcapp.cloud;

public interface RequestHandler<T extends CloudRequest> {

    void handle(T request);

}
