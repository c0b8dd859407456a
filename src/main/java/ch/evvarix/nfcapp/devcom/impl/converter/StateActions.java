/*
 * Four static hooks, one for each StateVisitor lifecycle call, that StateVisitor.NO_OP forwards
 * to; each body is empty, so calling them has no effect.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

public final class StateActions {

    public static void resume(StateVisitor visitor) {
    }

    public static void pause(StateVisitor visitor) {
    }

    public static void start(StateVisitor visitor) {
    }

    public static void stop(StateVisitor visitor) {
    }

}
