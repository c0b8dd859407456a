/*
 * Holds a software package name and the list of module updates returned for an update inquiry, and
 * renders both as text.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The update proposal entity object, containing the requested result of an
 * update inquiry.
 * 
 * @see ch.evvarix.cloud.server.deviceapi.base.client.DeviceUpdateApiClient
*/
public class UpdateProposal {

    private String swPackageName;
    private List<SoftwareModuleUpdate> updates = new ArrayList<>();

    public String getSwPackageName() {
        return swPackageName;
    }

    public List<SoftwareModuleUpdate> getUpdates() {
        return updates;
    }

    public void setSwPackageName(String swPackageName) {
        this.swPackageName = swPackageName;
    }

    public void setUpdates(List<SoftwareModuleUpdate> updates) {
        this.updates = updates;
    }
    
    @Override
    public String toString() {
        // A null package name prints as <empty>, and the list prints through each element's
        // toString, so a null name with no updates gives "<empty> (pending modules: [])".
        return String.format("%s (pending modules: %s)", swPackageName == null ? "<empty>" : swPackageName, Arrays.toString(updates.toArray()));
    }

}
