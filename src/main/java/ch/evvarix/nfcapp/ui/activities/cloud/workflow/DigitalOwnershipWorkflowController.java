package ch.evvarix.nfcapp.ui.activities.cloud.workflow;

import ch.evvarix.nfcapp.ui.activities.config.ActivityController;

/**
 * Controller through which the digital ownership workflow states update the view.
 */
public interface DigitalOwnershipWorkflowController extends ActivityController {

    /** Show warning. */
    void setWarningViewVisible(final boolean visible, final Integer resourceId);

    /**
     * Passes a null resource id, which is why the two-argument form takes Integer rather than int.
     * WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE uses this form to hide the warning.
     */
    default void setWarningViewVisible(final boolean visible) {
        setWarningViewVisible(visible, null);
    }

    /** Show rescan dialog. */
    void showRescanPrompt();

    /** Show cloud overview. */
    void setCloudOverviewVisible(final boolean visible);

    /** Show progress-view for device transfer */
    void showTransferProgress();

    /** Resets to initial state */
    void resetState();

    /* Access resources */
    String getString(int resId);
}
