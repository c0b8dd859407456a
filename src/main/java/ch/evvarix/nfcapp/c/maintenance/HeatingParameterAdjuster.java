/*
 * Checks an actuator for a fixed set of register values and rewrites any that differ. perform
 * first filters on the serial number's short string. It then reads register 0xFBC5 and continues
 * only when that register reads 255. Next it walks ADJUSTMENTS in order, reading each register and
 * writing the target value wherever the two differ. Before the first write of a run it sends one
 * LOGIN operation, so a device whose registers already match receives only reads; every operation
 * goes through transport.currentTunnel().
 */
package ch.evvarix.nfcapp.c.maintenance;

import ch.evvarix.nfcapp.devcom.impl.MpBusConnector;
import ch.evvarix.nfcapp.devcom.impl.MpCommandGenerator;
import ch.evvarix.nfcapp.devcom.impl.MpLogin;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ByteUtils;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

public class HeatingParameterAdjuster implements MaintenanceTask {

    private final static AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(HeatingParameterAdjuster.class);

    /**
     * Processed in list order; each entry pairs a register address with the byte value it must end
     * up holding.
     */
    private static final List<Adjustment> ADJUSTMENTS = ImmutableList.of(
            adjustment(0xFB9A, 6),
            adjustment(0xFB9C, 50),
            adjustment(0xFB93, 2)
    );

    private final MpBusConnector transport;
    private final MpCommandGenerator channel;

    public HeatingParameterAdjuster(MpBusConnector transport, MpCommandGenerator channel) {
        this.transport = transport;
        this.channel = channel;
    }

    private void sendReset() throws IOException {
        transport.currentTunnel().sendMpOperation(MpOperations.LOGIN, MpLogin.ELEVATED_ACCESS.toBytes());
    }

    static Adjustment adjustment(int address, int value) {
        Adjustment adjustment = new Adjustment();
        adjustment.address = address;
        adjustment.value = value;
        return adjustment;
    }

    private int readRegister(int address) throws IOException {
        // The address is written into this PEEK parameter through ByteUtils.writeIntBytes, and the
        // third byte is set to 1.
        byte firstParam[] = new byte[3];
        ByteUtils.writeIntBytes(firstParam, address, 0, 2);
        firstParam[2] = (byte) 1;
        // Only the first response byte is used; masking with 0xff maps it to 0..255, so a byte of
        // -1 reads as 255, which the hardware check in perform relies on.
        return transport.currentTunnel().sendMpOperation(MpOperations.PEEK, firstParam)[0] & 0xff;
    }

    private void writeRegister(int address, int value) throws IOException {
        byte firstParam[] = new byte[3];
        ByteUtils.writeIntBytes(firstParam, address, 0, 2);
        // The cast keeps only the low 8 bits, so 300 would go out as 44; the table values 6, 50
        // and 2 pass unchanged.
        firstParam[2] = (byte) value;
        transport.currentTunnel().sendMpOperation(MpOperations.POKE_1, firstParam);
    }

    @Override
    public void perform(final DeviceProfile deviceProfile, final SerialNumber serialNumber) {
        // A null serial becomes an empty string, which cannot match the pattern, so the task is
        // skipped.
        final String serialNumberString = serialNumber != null ? serialNumber.toShortString() : "";
        // matches requires the whole string to fit: a 0 plus four characters, then five
        // characters, then 163, then three characters, joined by hyphens.
        if (!serialNumberString.matches("0....-.....-163-...")) {
            LOG.debug("Actuator with serial number %s does not require heating parameter adjustment", serialNumberString);
            return;
        }
        LOG.debug("Actuator with serial number %s may require heating parameter adjustment", serialNumberString);

        try {
            final int heatingHardwareAvailable = readRegister(0xFBC5);
            if (heatingHardwareAvailable != 255) {
                LOG.debug("Actuator has updated heating hardware. No parameter adjustment required.");
                return;
            }
            LOG.debug("Actuator has heating hardware that requires heating parameter adjustment.");

            // Guarantees that LOGIN goes out at most once per run, and only ahead of the first
            // real write.
            boolean resetHasBeenSend = false;
            for (Adjustment adjustment : ADJUSTMENTS) {
                final int value = readRegister(adjustment.address);
                if (value != adjustment.value) {
                    LOG.debug("Adjusting value at 0x%04X from value %d to value %d", adjustment.address, value, adjustment.value);
                    if (!resetHasBeenSend) {
                        sendReset();
                        resetHasBeenSend = true;
                    }
                    writeRegister(adjustment.address, adjustment.value);
                } else {
                    LOG.debug("No adjustment required for value %d at 0x%04X", value, adjustment.address);
                }
            }

        } catch (IOException e) {
            // A failure ends the run: writes already made stay, later entries are skipped, and
            // nothing propagates, so MaintenanceRunner carries on.
            LOG.warn("Heating parameter adjustment failed: %s", e.getMessage());
        }
    }

    private static class Adjustment {
        int address;
        int value;
    }
}
