/*
 * Reads and writes device-profile properties that have MP access by sending request batches over
 * the current MP tunnel, and reads raw byte ranges by address. MpBusConnector supplies the tunnel,
 * MpCommandGenerator builds the requests and parses the responses, and MaintenanceRunner runs
 * before each property read. Reads retry only when DeviceCapabilities reports that reconnecting is
 * possible. IO failures in property reads and writes become PartialProfileException with a
 * ConnectionRemedy, and raw reads fail with TagIoException. Checked exceptions leave the interface
 * methods through sneakyThrow, so those methods need not declare them.
 */
package ch.evvarix.nfcapp.devcom.impl;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.assistantlog.FailedProperty;
import ch.evvarix.nfcapp.assistantlog.PartialProfileException;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunner;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import ch.ergon.android.util.ElapsedTimer;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * DeviceTransport that reads and writes profile properties with MP access over the current MP
 * tunnel. Property failures surface as PartialProfileException, which carries completed
 * properties, failed properties and a ConnectionRemedy.
 */
public final class MpDeviceCommunicator implements DeviceTransport {

    public static final Companion companion = new Companion(null);
    private static final TaggedLogger LOG = new TaggedLogger(MpDeviceCommunicator.class);

    private final MpBusConnector mpTunnelHelper;

    private final MpCommandGenerator mpRequestFactory;

    private final MaintenanceRunner actuatorMaintenance;

    private final DeviceCapabilities settings;

    public MpDeviceCommunicator(MpBusConnector mpBusConnector, MpCommandGenerator mpCommandGenerator, MaintenanceRunner maintenanceRunner, DeviceCapabilities deviceCapabilities) {
        Intrinsics.checkNotNullParameter(mpBusConnector, "mpTunnelHelper");
        Intrinsics.checkNotNullParameter(mpCommandGenerator, "mpRequestFactory");
        Intrinsics.checkNotNullParameter(maintenanceRunner, "actuatorMaintenance");
        Intrinsics.checkNotNullParameter(deviceCapabilities, "settings");
        this.mpTunnelHelper = mpBusConnector;
        this.mpRequestFactory = mpCommandGenerator;
        this.actuatorMaintenance = maintenanceRunner;
        this.settings = deviceCapabilities;
    }

    /**
     * Keeps writable properties with MP access that the filter includes, in profile order, and
     * stops right after the first one flagged closeNfcConnectionOnWrite, so that property is
     * always last in the batch. Example: included writable A, B (flagged), C gives [A, B]; C is
     * not written in this call.
     */
    private final List<DeviceProperty> filterProperties(Configuration configuration, DevicePropertyFilter devicePropertyFilter) {
        List<DeviceProperty> properties = CollectionsKt.createListBuilder();
        DeviceProfile deviceProfile = configuration.getDeviceProfile();
        Intrinsics.checkNotNullExpressionValue(deviceProfile, "config.deviceProfile");
        for (DeviceProperty deviceProperty : deviceProfile.getProperties()) {
            if (deviceProperty.getAccessMode().hasMpAccess()) {
                if (deviceProperty.isWritable() && devicePropertyFilter.includes(deviceProperty)) {
                    Intrinsics.checkNotNullExpressionValue(deviceProperty, "property");
                    properties.add(deviceProperty);
                    if (deviceProperty.getCloseNfcConnectionOnWrite()) {
                        break;
                    }
                }
            }
        }
        return CollectionsKt.build(properties);
    }

    /**
     * Picks retrying or single-shot reading from settings.canReconnect() and maps failures to a
     * remedy: BLECommunicationException gives BLE_COMMUNICATION_ERROR, a PartialProfileException
     * passes through with its own remedy, and other IOExceptions give TRY_AGAIN.
     */
    private final void readOverTunnel(List<DeviceProperty> list, Configuration configuration) {
        try {
            try {
                if (this.settings.canReconnect()) {
                    readOverTunnelWithRetries(list, configuration);
                } else {
                    readOverTunnelOnce(list, configuration);
                }
            } catch (BLECommunicationException e) {
                throw new PartialProfileException(e, ConnectionException.ConnectionRemedy.BLE_COMMUNICATION_ERROR);
            } catch (PartialProfileException e) {
                throw e;
            } catch (IOException e) {
                throw new PartialProfileException(e, ConnectionException.ConnectionRemedy.TRY_AGAIN);
            }
        } catch (Throwable throwable) {
            // Rethrows the resulting exception unwrapped, even though this method declares no
            // checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * One attempt: builds read requests for all given properties, sends them in a single
     * transceive, and hands requests, responses and configuration to the generator for parsing. On
     * MpTunnelException the responses that did arrive are still parsed, so properties answered
     * before the failure still count.
     */
    private final void readOverTunnelOnce(List<DeviceProperty> list, Configuration configuration) throws IOException {
        DeviceSession currentTunnel = this.mpTunnelHelper.currentTunnel();
        List createPropertyReadRequests = this.mpRequestFactory.createPropertyReadRequests(list);
        try {
            List<TunnelParams> transceive = currentTunnel.transceive(createPropertyReadRequests);
            this.mpRequestFactory.readProperties(list, createPropertyReadRequests, transceive, configuration);
        } catch (MpTunnelException tunnelException) {
            List<TunnelParams> mpResponses = tunnelException.getMpResponses();
            try {
                this.mpRequestFactory.readProperties(list, createPropertyReadRequests, mpResponses, configuration);
            } catch (PartialProfileException subsequentException) {
                Iterable<FailedProperty> missingProperties = subsequentException.getMissingProperties();
                ArrayList<FailedProperty> failedProperties = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(missingProperties, 10));
                Iterator<FailedProperty> iterator = missingProperties.iterator();
                while (iterator.hasNext()) {
                    failedProperties.add(new FailedProperty(iterator.next().getProperty(), tunnelException));
                }
                List<DeviceProperty> completedProperties = subsequentException.getCompletedProperties();
                ConnectionException.ConnectionRemedy hint = subsequentException.getRemedy();
                Intrinsics.checkNotNullExpressionValue(hint, "subsequentException.hint");
                throw new PartialProfileException(tunnelException, completedProperties, hint, failedProperties);
            }
        }
    }

    /**
     * Repeats single-shot reads over the properties that no attempt has settled yet, moving each
     * to completed or failed. It stops when none remain or an attempt settled nothing. Example:
     * with 5 properties, an attempt that completes 2 and fails 1 leaves 2, and since 2 differs
     * from 5 it tries again; if the next attempt settles neither, the size stays 2 and the loop
     * ends.
     */
    private final void readOverTunnelWithRetries(List<DeviceProperty> list, Configuration configuration) throws IOException {
        ArrayList<DeviceProperty> completedProperties = new ArrayList<>();
        ArrayList<FailedProperty> failedProperties = new ArrayList<>();
        ArrayList<DeviceProperty> remainingProperties = new ArrayList<>(list);
        ConnectionException.ConnectionRemedy lastHint = ConnectionException.ConnectionRemedy.TRY_AGAIN;
        boolean retry = true;
        // Retry as long as properties remain and the last attempt made progress
        while (retry) {
            // Size before the attempt; an unchanged size afterwards means no progress and ends the
            // loop, which keeps it from spinning forever.
            int size = remainingProperties.size();
            try {
                readOverTunnelOnce(remainingProperties, configuration);
                completedProperties.addAll(remainingProperties);
                remainingProperties.clear();
            } catch (PartialProfileException e) {
                ConnectionException.ConnectionRemedy hint = e.getRemedy();
                Intrinsics.checkNotNullExpressionValue(hint, "e.hint");
                completedProperties.addAll(e.getCompletedProperties());
                failedProperties.addAll(e.getMissingProperties());
                remainingProperties.removeAll(e.getCompletedProperties());
                Iterable<FailedProperty> missingProperties = e.getMissingProperties();
                Collection<DeviceProperty> missingDeviceProperties = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(missingProperties, 10));
                for (FailedProperty failedProperty : missingProperties) {
                    missingDeviceProperties.add(failedProperty.getProperty());
                }
                // Failed properties are removed too, so a property that failed is not tried again
                // here; only properties the exception reported neither way are retried.
                remainingProperties.removeAll(missingDeviceProperties);
                // The remedy from the latest failed attempt is the one reported at the end.
                lastHint = hint;
            }
            retry = !remainingProperties.isEmpty() && remainingProperties.size() != size;
        }
        // Throws only if some attempt reported failed properties. The first failure's error
        // becomes the cause, and the completed list collects results from every attempt.
        if (!(!failedProperties.isEmpty())) {
            return;
        }
        PartialProfileException partialProfileException = new PartialProfileException(CollectionsKt.first(failedProperties).getError(), completedProperties, lastHint, failedProperties);
        throw partialProfileException;
    }

    /**
     * Never returns normally. A PartialProfileException is rethrown unchanged, a BLE error gets
     * BLE_COMMUNICATION_ERROR, and anything else gets TRY_AGAIN.
     */
    private final void wrapException(Exception exception) throws PartialProfileException {
        if (exception instanceof PartialProfileException) {
            throw (PartialProfileException) exception;
        }
        if (exception instanceof BLECommunicationException) {
            throw new PartialProfileException(exception, ConnectionException.ConnectionRemedy.BLE_COMMUNICATION_ERROR);
        }
        throw new PartialProfileException(exception, ConnectionException.ConnectionRemedy.TRY_AGAIN);
    }

    /**
     * Never returns despite its return type, which lets read() write "throw unwrapException(e)". A
     * TagIoException cause is rethrown as is; any other exception is wrapped in a new
     * TagIoException.
     */
    private final TagIoException unwrapException(Exception exception) throws TagIoException {
        Throwable cause = exception.getCause();
        if (cause instanceof TagIoException) {
            throw (TagIoException) cause;
        }
        throw new TagIoException(exception);
    }

    /**
     * Sends every write request in one transceive and ignores the responses, then waits for the
     * delay the generator attached to the requests. IOExceptions are mapped to a remedy by
     * wrapException.
     */
    private final void performMpWrites(List<DeviceProperty> list, Configuration configuration) throws PartialProfileException {
        try {
            DeviceSession currentTunnel = this.mpTunnelHelper.currentTunnel();
            MpCommandGenerator.MpWriteRequests mpWriteRequests = this.mpRequestFactory.createWriteRequests(list, configuration);
            currentTunnel.transceive(mpWriteRequests.getRequestList());
            LOG.debug("Sleeping for " + mpWriteRequests.getDelayAfterWriteMs() + "ms after performing MP write requests");
            // An interrupt does not shorten the delay; Guava re-sets the thread's interrupt flag
            // once the sleep is over.
            Uninterruptibles.sleepUninterruptibly(mpWriteRequests.getDelayAfterWriteMs(), TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            LOG.debug("Writing data over MP tunnel has failed (%s)", e);
            wrapException(e);
        }
    }

    /**
     * Writes the filtered properties as one batch. Timing covers the whole call and is logged in
     * the finally block, so the duration is reported on failure too.
     */
    @Override
    public void write(Configuration configuration, DevicePropertyFilter devicePropertyFilter) {
        try {
            Intrinsics.checkNotNullParameter(configuration, "config");
            Intrinsics.checkNotNullParameter(devicePropertyFilter, "propertyFilter");
            ElapsedTimer stopwatch = ElapsedTimer.Companion.startNew();
            try {
                List<DeviceProperty> filterProperties = filterProperties(configuration, devicePropertyFilter);
                if (!filterProperties.isEmpty()) {
                    // The names list is built only when logging is enabled, so it costs nothing
                    // otherwise.
                    if (LOG.isLoggable()) {
                        Object[] objArr = new Object[1];
                        Collection<Object> propertyNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filterProperties, 10));
                        for (DeviceProperty deviceProperty : filterProperties) {
                            propertyNames.add(deviceProperty.getPropertyName());
                        }
                        objArr[0] = propertyNames;
                        LOG.debug("Properties to write over MP tunnel: %s", objArr);
                    }
                    LOG.debug("Writing data over MP tunnel...");
                    performMpWrites(filterProperties, configuration);
                    LOG.debug("Successfully written data over MP tunnel");
                    // The batch ends with a closeNfcConnectionOnWrite property, which
                    // filterProperties guarantees is last when present. Success is then reported
                    // by throwing a PartialProfileException that lists every written property as
                    // completed, with remedy WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG, telling
                    // the caller to close the NFC connection.
                    if (CollectionsKt.last(filterProperties).getCloseNfcConnectionOnWrite()) {
                        LOG.debug("Throwing exception to signal that NFC connection should be closed after writing property with closeNfcConnectionOnWrite flag");
                        throw new PartialProfileException(null, filterProperties, ConnectionException.ConnectionRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG, null, 8, null);
                    }
                    return;
                }
                LOG.debug("Nothing to write over MP tunnel");
            } finally {
                stopwatch.stop();
                LOG.debug("Writing data over MP tunnel lasted %d ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Runs maintenance first, before the timer starts, so the logged duration covers only the
     * tunnel read. Unlike write, it reads every included MP-access property whether writable or
     * not and does not stop at a closeNfcConnectionOnWrite flag.
     */
    @Override
    public void readProperties(Configuration configuration, DevicePropertyFilter devicePropertyFilter, SerialNumber serialNumber) {
        Intrinsics.checkNotNullParameter(configuration, "config");
        Intrinsics.checkNotNullParameter(devicePropertyFilter, "propertyFilter");
        this.actuatorMaintenance.perform(configuration.getDeviceProfile(), serialNumber);
        ElapsedTimer stopwatch = ElapsedTimer.Companion.startNew();
        try {
            DeviceProfile deviceProfile = configuration.getDeviceProfile();
            Intrinsics.checkNotNullExpressionValue(deviceProfile, "config.deviceProfile");
            Iterable<DeviceProperty> properties = deviceProfile.getProperties();
            Intrinsics.checkNotNullExpressionValue(properties, "config.deviceProfile.properties");
            List<DeviceProperty> list = new ArrayList<>();
            for (DeviceProperty deviceProperty : properties) {
                if (deviceProperty.getAccessMode().hasMpAccess() && devicePropertyFilter.includes(deviceProperty)) {
                    list.add(deviceProperty);
                }
            }
            if (!list.isEmpty()) {
                LOG.debug("Reading data over MP tunnel...");
                readOverTunnel(list, configuration);
                LOG.debug("Successfully read data over MP tunnel: %s", configuration);
                return;
            }
            LOG.debug("Nothing to read over MP tunnel");
        } finally {
            stopwatch.stop();
            LOG.debug("Reading of data over MP tunnel lasted %d ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Reads length bytes starting at address: the generator builds get-data requests for that
     * range, all go out in one transceive, and the generator assembles the response bytes. IO
     * failures become TagIoException through unwrapException.
     */
    @Override
    public byte[] read(int address, int length) throws TagIoException {
        try {
            DeviceSession currentTunnel = this.mpTunnelHelper.currentTunnel();
            List createGetDataRequests = this.mpRequestFactory.createGetDataRequests(address, length);
            return this.mpRequestFactory.parseResponseBytes(createGetDataRequests, currentTunnel.transceive(createGetDataRequests));
        } catch (IOException e) {
            throw unwrapException(e);
        }
    }

    // Rethrows any throwable without the compiler requiring it to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // as is. Callers write "throw sneakyThrow(...)" so the compiler treats that path as
        // ending.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The public constructor ignores its marker and delegates to the private one; the class
         * holds no state.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
