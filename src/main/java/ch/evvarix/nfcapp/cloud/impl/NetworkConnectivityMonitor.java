/*
 * Tracks whether any internet-capable network is reachable and posts a NetworkAvailableEvent
 * whenever that flag flips. initialize must be called to register the ConnectivityManager
 * callback, and until the first callback isNetworkAvailable reports false. onAvailable sets the
 * flag directly. onLost recomputes it from the active network, or from all other networks when the
 * lost one is still reported as active.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;

import com.squareup.otto.Bus;

import kotlin.jvm.internal.Intrinsics;

/**
 * Monitors internet connectivity using the {@link ConnectivityManager}.
 */
public final class NetworkConnectivityMonitor implements NetworkStateProvider {

    private final ConnectivityManager connectivityManager;
    private final Bus eventBus;

    /**
     * Written from the connectivity callbacks and read by isNetworkAvailable on other threads;
     * volatile makes each write visible to those readers.
     */
    private volatile boolean connected;

    public NetworkConnectivityMonitor( @NonNull ConnectivityManager connectivityManager, @NonNull Bus eventBus ) {
        Intrinsics.checkNotNullParameter( connectivityManager, "connectivityManager" );
        Intrinsics.checkNotNullParameter( eventBus, "eventBus" );

        this.connectivityManager = connectivityManager;
        this.eventBus = eventBus;
    }

    private void setConnected( boolean isConnected ) {
        boolean wasConnected = this.connected;
        this.connected = isConnected;

        CloudLog.getLog().debug("isConnected==" + isConnected );

        // An event is posted only on a change, so onAvailable firing for several networks posts a
        // single true event.
        if ( isConnected != wasConnected ) {
            CloudLog.getLog().debug("Posting NetworkAvailableEvent" );
            eventBus.post( new NetworkAvailableEvent( isConnected ) );
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return connected;
    }

    @Override
    public void initialize( @NonNull Context context ) {
        // The context is only null-checked; registration uses the ConnectivityManager passed to
        // the constructor.
        Intrinsics.checkNotNullParameter( context, "context" );

        registerCallback();
    }

    private void registerCallback() {
        // Only networks with NET_CAPABILITY_INTERNET trigger onAvailable and onLost.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        connectivityManager.registerNetworkCallback( request, new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable( @NonNull final Network network ) {
                Intrinsics.checkNotNullParameter( network, "network" );
                CloudLog.getLog().debug("Connected to network " + network );
                onNetworkChanged( network, true );
            }

            @Override
            public void onLost( @NonNull final Network network ) {
                Intrinsics.checkNotNullParameter( network, "network" );
                CloudLog.getLog().debug("Lost connection to network " + network );
                onNetworkChanged( network, false );
            }
        } );
    }

    public final void onNetworkChanged( @NonNull final Network network, boolean available ) {
        Intrinsics.checkNotNullParameter( network, "network" );

        if ( available ) {
            setConnected( true );
            return;
        }

        // On loss, the device stays connected only if a different network still has internet.
        // The lost network may still be reported as active, so it is excluded and the other
        // networks are checked instead.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        boolean activeConnected = false;

        // Case one: a different network is active, and its internet capability alone decides the
        // result. A null active network leaves the result false and also skips the scan below.
        if ( activeNetwork != null && !Intrinsics.areEqual( activeNetwork, network ) ) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities( activeNetwork );
            activeConnected = capabilities != null &&
                    capabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET );

            CloudLog.getLog().debug( "Active network " + activeNetwork + ": hasCapability(NET_CAPABILITY_INTERNET)=="
                    + activeConnected );
        }

        // Case two: the lost network is still reported as active, so every other network is
        // scanned and the first one with internet sets the result to true. If the active network
        // is a different one without internet, the scan is skipped and the result stays false.
        if ( !activeConnected && Intrinsics.areEqual( activeNetwork, network ) ) {
            for ( Network other : connectivityManager.getAllNetworks() ) {
                if ( other.equals( network ) ) {
                    continue;
                }
                NetworkCapabilities otherCapabilities = connectivityManager.getNetworkCapabilities( other );
                if ( otherCapabilities != null &&
                        otherCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET ) ) {
                    activeConnected = true;
                    break;
                }
            }
        }

        // Example: losing Wi-Fi while an internet-capable mobile network is active gives true, and
        // no event is posted if the flag was already true.
        setConnected( activeConnected );
    }
}
