package ch.evvarix.nfcapp.cloud;

/**
 * Posted on the bus after a user has logged in.
 */
public final class CloudModuleStub {
}
