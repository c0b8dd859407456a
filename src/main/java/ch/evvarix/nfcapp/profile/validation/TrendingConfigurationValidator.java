/*
 * Checks a trending (graph) configuration from the UI profile and reports each problem through the
 * supplied reporter instead of stopping at the first. The raw configuration is first resolved
 * against the UI profile, turning parameter names into DisplayParameter objects; the checks then
 * compare raw names with their resolved counterparts, so an unknown name shows up as a non-empty
 * raw name with a null resolved value. Numeric settings, each data row and the optional control
 * parameter are checked in that order.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.model.ui.DataRowConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.ResolvedDataRowConfiguration;
import ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration;
import ch.evvarix.nfcapp.model.ui.TrendingConfiguration;
import ch.evvarix.nfcapp.model.ui.TrendingResolverKt;
import ch.evvarix.nfcapp.model.ui.UiProfile;

import com.google.common.base.Strings;

public class TrendingConfigurationValidator {

    /**
     * For one data row, the raw configuration tells whether an axis parameter was named at all,
     * and the resolved one tells whether that name matched a NUMBER parameter. When an axis bound
     * is left empty, the trended parameter's own min or max value has to supply it instead.
     */
    private void validateDataRow(DataRowConfiguration dataRowConfiguration, ResolvedDataRowConfiguration resolvedDataRowConfiguration, DisplayParameterValidator.ViolationReporter reporter) {
        if (resolvedDataRowConfiguration.getValueParameter() == null || resolvedDataRowConfiguration.getValueParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            reporter.report("Trending dataRow: valueParameter needs to reference an existing DisplayParameter with type NUMBER");
        }

        if (Strings.isNullOrEmpty(dataRowConfiguration.getAxisMinParameter())) {
            // The null check avoids a second report for a missing value parameter, which the first
            // check already reported.
            if (resolvedDataRowConfiguration.getValueParameter() != null && resolvedDataRowConfiguration.getValueParameter().getMinValue() == null) {
                reporter.report("Trending dataRow: If there is no axisMinParameter specified, min value of the trended parameter needs to be specified.");
            }
        } else {
            if (resolvedDataRowConfiguration.getAxisMinParameter() == null || resolvedDataRowConfiguration.getAxisMinParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
                reporter.report("Trending dataRow: axisMinParameter needs to reference an existing DisplayParameter with type NUMBER, (was %s)", dataRowConfiguration.getAxisMinParameter());
            }
        }

        if (Strings.isNullOrEmpty(dataRowConfiguration.getAxisMaxParameter())) {
            if (resolvedDataRowConfiguration.getValueParameter() != null && resolvedDataRowConfiguration.getValueParameter().getMaxValue() == null) {
                reporter.report("Trending dataRow: If there is no axisMaxParameter specified, min value of the trended parameter needs to be specified.");
            }
        } else {
            if (resolvedDataRowConfiguration.getAxisMaxParameter() == null || resolvedDataRowConfiguration.getAxisMaxParameter().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
                reporter.report("Trending dataRow: axisMaxParameter needs to reference an existing DisplayParameter with type NUMBER, (was %s)", dataRowConfiguration.getAxisMaxParameter());
            }
        }
    }

    /**
     * A null configuration means trending is not configured, so nothing is reported.
     */
    public void validate(TrendingConfiguration trendingConfiguration, DisplayParameterValidator.ViolationReporter reporter, UiProfile uiProfile) {
        if (trendingConfiguration == null) {
            return;
        }

        final ResolvedTrendingConfiguration resolvedTrendingConfiguration = TrendingResolverKt.resolveTrending(uiProfile, trendingConfiguration);

        // Example: a resolved sample interval of 1 is reported, while 2 passes.
        if (resolvedTrendingConfiguration.getSampleInterval() < 2) {
            reporter.report("Trending: sampleIntervalSeconds must be equal or greater than 2");
        }

        if (resolvedTrendingConfiguration.getNumberSamplesShownInGraph() <= 0) {
            reporter.report("Trending:  numberSamplesShownInGraph must be greater than 0");
        }

        if (resolvedTrendingConfiguration.getGraphDataRows().isEmpty()) {
            reporter.report("Trending: Trend must show at least one data row");
        }

        // Rows are paired by index, relying on the resolved list keeping the order of the raw
        // rows; with an empty row list this loop does nothing after the report above.
        for (int i = 0; i < resolvedTrendingConfiguration.getGraphDataRows().size(); i++) {
            validateDataRow(trendingConfiguration.getGraphDataRows().get(i), resolvedTrendingConfiguration.getGraphDataRows().get(i), reporter);
        }

        // The control parameter is optional and only checked when a name is given. If a set value
        // is also given, the control parameter has to be an ENUM that contains an enum value with
        // that name, looked up using the resolved set value.
        if (!Strings.isNullOrEmpty(trendingConfiguration.getControlParameter())) {
            if (resolvedTrendingConfiguration.getControlParameter() == null) {
                reporter.report("Trending dataRow: controlParameter needs to reference an existing DisplayParameter, (was %s)", trendingConfiguration.getControlParameter());
            } else {
                if (!Strings.isNullOrEmpty(trendingConfiguration.getControlParameterSetValue()) && (resolvedTrendingConfiguration.getControlParameter().getDisplayType() != DisplayParameter.DisplayType.ENUM || resolvedTrendingConfiguration.getControlParameter().getEnumValueWithName(resolvedTrendingConfiguration.getControlParameterSetValue()) == null)) {
                    reporter.report("Trending: Enum value specified for controlParameterSetValue does not exist (was %s).", trendingConfiguration.getControlParameterSetValue());
                }
            }
        }
    }
}
