/*
 * dispatchDevicesFound does nothing with its arguments, so results sent through
 * DiscoveryListener.NO_OP2 have no effect.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import java.util.List;

public final class ListenerDispatcher {

    public static void dispatchDevicesFound(DiscoveryListener listener, List list) {
    }

}
