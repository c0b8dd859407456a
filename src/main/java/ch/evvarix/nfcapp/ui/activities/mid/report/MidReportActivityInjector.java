/*
 * Assigns the given controller directly to the activity's midController field, from outside the
 * activity.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report;


public final class MidReportActivityInjector {
    public static void injectMidController(MidReportActivity instance, MidReportController midController) {
        instance.midController = midController;
    }
}
