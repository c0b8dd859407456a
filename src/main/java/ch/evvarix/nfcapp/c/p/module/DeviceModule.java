/*
 * Dagger module that builds the device communication objects and binds interfaces to the
 * implementations Dagger resolves. provideSessionProvider gathers five device variants into one
 * SessionProvider. The executor, encoder and BleNfcDevice are built fresh by their own methods.
 * The matching factory classes in this package call these methods.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;
import ch.evvarix.nfcapp.devcom.impl.IntentTagResolver;
import ch.evvarix.nfcapp.devcom.impl.IntentTunnelResolver;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpDeviceCommunicator;
import ch.evvarix.nfcapp.devcom.impl.PropertyEncoder;
import ch.evvarix.nfcapp.devcom.impl.SessionProvider;
import ch.evvarix.nfcapp.devcom.impl.ams.NfcDeviceConnection;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcCachedDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.BleNfcDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.TlvResponseParser;
import ch.evvarix.nfcapp.devcom.impl.desfire.DesfireDevice;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicDevice;

import dagger.Module;
import dagger.Provides;

@Module
public class DeviceModule {

    /**
     * Has no scope annotation, so every request builds a new BleNfcDevice with its own
     * TlvResponseParser.
     */
    @Provides
    BleNfcDevice provideBleNfcDevice() {
        return new BleNfcDevice(new TlvResponseParser());
    }


    /**
     * Exposes the Dagger-built DeviceComImpl under the NfcConnection interface without wrapping
     * it.
     */
    @Provides
    NfcConnection provideNfcConnection(DeviceComImpl deviceCom) {
        return deviceCom;
    }

    @Provides
    MpCommandExecutor provideMpCommandExecutor() {
        return new MpCommandExecutor();
    }

    @Provides
    PropertyEncoder providePropertyEncoder() {
        return new PropertyEncoder();
    }

    /**
     * Returns the injected communicator itself, typed as DeviceTransport.
     */
    @Provides
    DeviceTransport provideDeviceTransport(MpDeviceCommunicator communicator) {
        return communicator;
    }

    /**
     * Arguments go to SessionProvider's constructor in this exact order; because several share
     * types that are close in role, reordering them would pass the wrong device to a slot.
     */
    @Provides
    SessionProvider provideSessionProvider(PanasonicDevice link, NfcDeviceConnection transport, NfcCachedDevice scheduler,
                                  BleNfcDevice status, DesfireDevice session) {
        return new SessionProvider(link, transport, scheduler, status, session);
    }

    /**
     * Binds the interface to a new IntentTagResolver on each request.
     */
    @Provides
    public IntentTunnelResolver provideIntentTunnelResolver() {
        return new IntentTagResolver();
    }

    /**
     * Each PanasonicDevice receives the executor built by provideMpCommandExecutor, so it gets its own
     * MpCommandExecutor.
     */
    @Provides
    PanasonicDevice providePanasonicDevice(MpCommandExecutor session) {
        return new PanasonicDevice(session);
    }
}
