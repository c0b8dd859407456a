/*
 * Pairs a drawable id and a color id for each of the four health states: ok, unknown, warn and
 * error. A status view takes both ids from the same prefix. No instance can be made.
 */
package ch.evvarix.nfcapp.resources;

import de.trox.flowcheck.R;

/**
 * Icon and colour of each health status.
 */
public final class StatusResources {
    public static final int okIcon = R.drawable.ic_status_ok;
    public static final int okColor = R.color.status_ok;
    public static final int unknownIcon = R.drawable.ic_status_unknown;
    public static final int unknownColor = R.color.status_unknown;
    public static final int warnIcon = R.drawable.ic_status_warn;
    public static final int warnColor = R.color.status_warn;
    public static final int errorIcon = R.drawable.ic_status_error;
    public static final int errorColor = R.color.status_error;

    private StatusResources() {
    }
}
