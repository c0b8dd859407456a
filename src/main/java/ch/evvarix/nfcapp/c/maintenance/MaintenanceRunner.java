/*
 * Runs every registered maintenance task in turn against one device, logging each task's simple
 * class name first. The task list is fixed at construction and holds only the heating adjuster.
 */
package ch.evvarix.nfcapp.c.maintenance;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.ergon.android.util.AppLog;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class MaintenanceRunner {

    private final static AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(MaintenanceRunner.class);

    private final List<MaintenanceTask> tasks;

    public MaintenanceRunner(HeatingParameterAdjuster heatingParameterAdjuster) {
        // Guava's ImmutableList rejects null, so a null adjuster fails here instead of later in
        // perform.
        tasks = ImmutableList.<MaintenanceTask>of(heatingParameterAdjuster);
    }

    public void perform(final DeviceProfile deviceProfile, final SerialNumber serialNumber) {
        for (MaintenanceTask task : tasks) {
            LOG.debug("Performing maintenance task %s", task.getClass().getSimpleName());
            // A runtime exception from a task stops the loop and skips later tasks; checked I/O
            // errors are handled inside the task.
            task.perform(deviceProfile, serialNumber);
        }
    }
}
