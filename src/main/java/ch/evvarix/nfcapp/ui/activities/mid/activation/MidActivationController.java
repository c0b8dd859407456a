/*
 * Operations the activation steps call on the activity's controller: showing configuration, review
 * and read results, starting reads, writes and the waiting animation, stopping or aborting an
 * activation, and exposing a UiProfile.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation;

import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.ui.activities.mid.ActivityController;

public interface MidActivationController extends ActivityController {

    // Configuration

    void showConfiguration();

    // Review

    void prepareReview();

    void showReviewScreen();

    void showReadResult();

    void showWaiting();

    void startReadAgain();

    void startWriting();

    void startAnimation();

    void stopActivation();

    void abortActivation();

    void stopProgress();

    // UI Profile

    UiProfile getUiProfile();

}
