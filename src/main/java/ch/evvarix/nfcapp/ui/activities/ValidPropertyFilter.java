package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

public final class ValidPropertyFilter implements DevicePropertyFilter {

    public final CalibrationPresenter source;

    /**
     * Accepts a property exactly when the presenter reports it as a force control property.
     */
    @Override
    public final boolean includes(DeviceProperty t) {
        return this.source.isForceControlProperty(t);
    }

    public ValidPropertyFilter(CalibrationPresenter source) {
        this.source = source;
    }
}
