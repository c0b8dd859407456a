package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DevicePropertyFilters;

public final class ValidPropertyFilter implements DevicePropertyFilter {

    public final CalibrationPresenter source;

    @Override
    public boolean apply(DeviceProperty it) {
        return DevicePropertyFilters.includes((DevicePropertyFilter)this, it);
    }

    @Override
    public boolean apply(Object object) {
        return DevicePropertyFilters.matches((DevicePropertyFilter)this, object);
    }

    /**
     * Accepts a property exactly when the presenter reports it as a force control property. Both
     * apply overloads route through DevicePropertyFilters with this filter.
     */
    @Override
    public final boolean includes(DeviceProperty t) {
        return this.source.isForceControlProperty(t);
    }

    public ValidPropertyFilter(CalibrationPresenter source) {
        this.source = source;
    }
}
