package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

public final class ParameterPropertyFilter implements DevicePropertyFilter {
    public final CalibrationPresenter source;

    /**
     * Accepts a property exactly when the presenter reports it as a display property.
     */
    @Override
    public final boolean includes(DeviceProperty t) {
        return this.source.isDisplayProperty(t);
    }

    public ParameterPropertyFilter(CalibrationPresenter source) {
        this.source = source;
    }
}
