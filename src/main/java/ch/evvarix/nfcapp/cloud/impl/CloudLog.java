/*
 * Holds one shared logger, tagged with NetworkStateProvider, that NetworkConnectivityMonitor uses
 * for its debug output.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.NetworkStateProvider;

import ch.ergon.android.util.AppLog;

public final class CloudLog {

    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger( NetworkStateProvider.class );

    public static AppLog.TaggedLogger getLog() {
        return LOG;
    }
}
