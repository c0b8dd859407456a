// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.ble;

import android.content.Context;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;

/**
 * Central for API levels below 21; this replacement uses the Lollipop controller.
 */
public class PreLollipopCentralController extends LollipopCentralController {
    public PreLollipopCentralController(Context context, BLECentralControllerImpl controllerImpl) throws BLELinkException {
        super(context, controllerImpl);
    }
}
