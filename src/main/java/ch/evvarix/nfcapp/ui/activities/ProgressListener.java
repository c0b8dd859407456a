/*
 * Callback fired when a ProgressTimerTask reaches its full duration without a stop request.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface ProgressListener {

    void onProgressStep();

}
