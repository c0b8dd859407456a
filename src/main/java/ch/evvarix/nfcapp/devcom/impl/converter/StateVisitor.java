/*
 * Lifecycle callback with start, pause, resume and stop. NO_OP forwards each call to the matching
 * StateActions method, which does nothing, so NO_OP can be passed where a visitor is required but
 * no reaction is wanted.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

public interface StateVisitor {

    StateVisitor NO_OP = new StateVisitor() {
        @Override
        public void start() {
            StateActions.start(this);
        }

        @Override
        public void stop() {
            StateActions.stop(this);
        }

        @Override
        public void resume() {
            StateActions.resume(this);
        }

        @Override
        public void pause() {
            StateActions.pause(this);
        }
    };

    void start();

    void pause();

    void resume();

    void stop();

}
