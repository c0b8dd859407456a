/*
 * Contract for one maintenance step run against a device, given its profile and serial number.
 */
package ch.evvarix.nfcapp.c.maintenance;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;

public interface MaintenanceTask {

    void perform(DeviceProfile deviceProfile, SerialNumber serialNumber);
}
