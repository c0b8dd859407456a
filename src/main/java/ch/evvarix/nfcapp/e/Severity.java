/*
 * Ranks status severities by declaration order from OK up to ERROR, each with icon and color
 * resource ids. The shared Combiner reduces a collection to its most severe member.
 */
package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.resources.StatusResources;

import java.util.Collection;

public enum Severity {
    OK(StatusResources.okIcon, StatusResources.okColor),
    UNKNOWN(StatusResources.unknownIcon, StatusResources.unknownColor),
    WARN(StatusResources.warnIcon, StatusResources.warnColor),
    ERROR(StatusResources.errorIcon, StatusResources.errorColor);

    public static final Combiner combiner = new Combiner();

    private final int colorRes;
    private final int iconRes;

    private Severity(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public final int getColorRes() {
        return colorRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public static final class Combiner {
        private Combiner() {
        }

        /**
         * compareTo follows declaration order, so ERROR > WARN > UNKNOWN > OK; e.g. [WARN, ERROR,
         * OK] yields ERROR.
         */
        public final Severity mostSevere(Collection<? extends Severity> stati) {
            Severity mostSevere = null;
            boolean z = false;
            // An empty collection yields null.
            if (!stati.isEmpty()) {
                for (Severity other : stati) {
                    // While no severity is held yet, each element replaces it, null included; e.g.
                    // [null, WARN, OK] goes null, then WARN, and OK does not outrank WARN, so WARN
                    // is returned.
                    if (mostSevere == null) {
                        z = true;
                    } else {
                        // null entries never replace an already found severity
                        z = other != null && other.compareTo(mostSevere) > 0;
                    }
                    if (z) {
                        mostSevere = other;
                    }
                }
            }
            return mostSevere;
        }
    }

}
