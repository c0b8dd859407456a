/*
 * Maps each Severity to a color resource from the app's R class through the singleton INSTANCE.
 */
package ch.evvarix.nfcapp.e;

import de.trox.flowcheck.R;

import kotlin.NoWhenBranchMatchedException;

public final class SeverityColors {
    public static final SeverityColors INSTANCE = new SeverityColors();

    private SeverityColors() {
    }

    public final int colorOf(Severity severity) {
        switch (severity) {
            case OK:
                return R.color.success;
            case UNKNOWN:
                return R.color.background_secondary;
            case WARN:
                return R.color.error;
            case ERROR:
                return R.color.error_health;
            // A null severity fails at the switch with NullPointerException; this branch only
            // gives the switch a result on every path.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
