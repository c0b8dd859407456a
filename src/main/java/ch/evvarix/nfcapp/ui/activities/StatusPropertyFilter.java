package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

public final class StatusPropertyFilter implements DevicePropertyFilter {
    public final CalibrationPresenter source;

    /**
     * Accepts a property exactly when the presenter reports it as an input property.
     */
    @Override
    public final boolean includes(DeviceProperty t) {
        return this.source.isInputProperty(t);
    }

    public StatusPropertyFilter(CalibrationPresenter source) {
        this.source = source;
    }
}
