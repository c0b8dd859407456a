/*
 * Decides from a BLE peripheral's metadata flags which bundled images a converter needs (BLE
 * stack, BLE app, gateway firmware), estimates the transfer time from the raw resource sizes, and
 * runs the update. updateConverter loads the needed images from raw resources into a
 * GatewaySoftwareBundle and passes it to the peripheral's updateGatewaySoftware. A stack-update
 * flag counts as needing both stack and app. Load and update failures are logged and reported as
 * false instead of being thrown.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.content.res.Resources;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.BLESoftwareBundle;
import at.cisc.gatewaycommunicationlibrary.acl.GatewaySoftwareBundle;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;

import ch.evvarix.nfcapp.resources.ResourceIds;
import ch.ergon.android.util.Stopwatch;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ConverterFirmwareUpdater {
    private static final TaggedLogger LOG = new TaggedLogger(ConverterFirmwareUpdater.class);

    public static final int APP_RESOURCE_ID = ResourceIds.firstResId;
    public static final int STACK_RESOURCE_ID = ResourceIds.secondResId;
    public static final int FIRMWARE_RESOURCE_ID = ResourceIds.thirdResId;

    private final Resources resources;

    public ConverterFirmwareUpdater(Resources resources) {
        this.resources = resources;
    }

    /**
     * Takes the stream's available() count as the size; on IOException the size counts as 0, so
     * the estimate shrinks instead of failing.
     */
    private int getRawResourceSize(int id) {
        InputStream resource = resources.openRawResource(id);
        try {
            return resource.available();
        } catch (IOException e) {
            LOG.errorMessage("Failed to determine size of raw resource %d: %s", id, e);
            return 0;
        } finally {
            Closeables.closeQuietly(resource);
        }
    }

    private int sizeOf(byte[] data) {
        // Stack and app may be null in the bundle, and a null image counts as 0 bytes.
        return data != null ? data.length : 0;
    }

    private int getTotalSize(GatewaySoftwareBundle sw) {
        return sizeOf(sw.getFirmware()) + sizeOf(sw.getBleSoftwareBundle().getStack()) + sizeOf(sw.getBleSoftwareBundle().getApp());
    }

    private byte[] readRawResource(int id) throws IOException {
        InputStream resource = resources.openRawResource(id);
        try {
            return ByteStreams.toByteArray(resource);
        } finally {
            Closeables.closeQuietly(resource);
        }
    }

    /**
     * Both flag values need the app image, so a stack update also sends the app.
     */
    private boolean needsAppUpdate(BLEPeripheral converter) {
        if (converter == null || converter.getMetadata() == null) {
            return false;
        }
        Metadata.BLESoftwareUpdate flag = converter.getMetadata().getBleSoftwareUpdateFlag();
        return (flag == Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED || flag == Metadata.BLESoftwareUpdate.BLE_APP_UPDATE_REQUIRED);
    }

    private boolean needsStackUpdate(BLEPeripheral converter) {
        return converter != null && converter.getMetadata() != null && converter
                .getMetadata().getBleSoftwareUpdateFlag() == Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED;
    }

    private boolean needsFirmwareUpdate(BLEPeripheral converter) {
        return converter != null && converter.getMetadata() != null && converter
                .getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED;
    }

    /**
     * Adds the sizes of the flagged images and divides by 300 bytes per second. Stack 30000 plus
     * app 60000 bytes gives 90000 / 300 = 300 seconds; integer division turns anything under 300
     * bytes into 0.
     */
    int estimateUpdateSeconds(BLEPeripheral converter) {
        int expectedBytes = 0;
        if (needsStackUpdate(converter)) {
            expectedBytes += getRawResourceSize(STACK_RESOURCE_ID);
        }
        if (needsAppUpdate(converter)) {
            expectedBytes += getRawResourceSize(APP_RESOURCE_ID);
        }
        if (needsFirmwareUpdate(converter)) {
            expectedBytes += getRawResourceSize(FIRMWARE_RESOURCE_ID);
        }
        // assumes a transfer rate of 300 bytes per second
        int estimated = expectedBytes / 300;
        LOG.debug("Estimated converter update time is %d seconds (%d bytes, %d bytes/second)", estimated, expectedBytes, 300);
        return estimated;
    }

    boolean needsUpdate(BLEPeripheral converter) {
        // Each check returns false for a null converter or null metadata, so this does too.
        return needsFirmwareUpdate(converter) || needsAppUpdate(converter) || needsStackUpdate(converter);
    }

    /**
     * Returns true when nothing needs updating, including for a null converter or missing
     * metadata.
     */
    public boolean updateConverter(BLEPeripheral converter) {
        if (!needsUpdate(converter)) {
            return true;
        }

        GatewaySoftwareBundle sw;
        try {
            // Stack and app are read only when flagged; otherwise they stay null in the bundle.
            byte[] newStack = needsStackUpdate(converter) ? readRawResource(STACK_RESOURCE_ID) : null;
            byte[] newApp = needsAppUpdate(converter) ? readRawResource(APP_RESOURCE_ID) : null;
            // The firmware image is read whenever any update is needed, even if only a BLE flag is
            // set.
            byte[] newFirmware = readRawResource(FIRMWARE_RESOURCE_ID);
            BLESoftwareBundle bleSoftwareBundle = new BLESoftwareBundle(newStack, newApp);
            sw = new GatewaySoftwareBundle(newFirmware, bleSoftwareBundle);
        } catch (IOException e) {
            LOG.errorMessage("Failed to load software images: %s", e);
            return false;
        }

        try {
            LOG.debug("Starting software update of %s", converter);
            Stopwatch stopwatch = Stopwatch.createStarted();
            converter.updateGatewaySoftware(sw);
            int size = getTotalSize(sw);
            // Times only the updateGatewaySoftware call, not loading the images.
            long time = stopwatch.elapsed(TimeUnit.SECONDS);
            // Guards against zero elapsed seconds; 90000 bytes in 250 seconds logs 360 bytes per
            // second.
            LOG.debug("Completed software update in %s seconds (%d bytes, %d bytes/second)", time, size, time > 0 ? size / time : 0L);
            return true;
        } catch (IOException e) {
            LOG.errorMessage("Software update of %s failed: %s", converter, e);
            return false;
        }
    }
}
