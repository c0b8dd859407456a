/*
 * Maps a DisplayParameter to the handler that runs when its button is pressed. A parameter with a
 * predefined ButtonAction is switched to one handler per action. Most actions return a shared
 * INSTANCE, while activation, the mid-report dialog and configured workflows get a new object on
 * each call. Without a predefined action, the code tries the parameter's own handler, then a
 * TrendingAction if trending is supported, then an EmptyWorkflowCondition, so a handler is always
 * returned. The ReportService sits behind a Lazy and is fetched only when a mid-report dialog
 * handler is built.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingAction;

import dagger.Lazy;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class ButtonActionResolver {

    /**
     * Kept as a Lazy so that resolving any action other than START_MID_REPORT never fetches the
     * ReportService.
     */
    private final Lazy<ReportService> reportHandler;
    /**
     * Passed, with the parameter name, into each PrimaryWorkflowCondition built for
     * CONFIGURED_WORKFLOW.
     */
    private final DeviceProfileLoader profileFactory;

    public ButtonActionResolver(Lazy<ReportService> reportHandler,
                                DeviceProfileLoader profileFactory) {
        // Null arguments fail here at construction rather than later, when a button is resolved.
        Intrinsics.checkNotNullParameter(reportHandler, "reportHandler");
        Intrinsics.checkNotNullParameter(profileFactory, "profileFactory");

        this.reportHandler = reportHandler;
        this.profileFactory = profileFactory;
    }

    public final DisplayParameter.ButtonActionHandler getButtonActionHandler(DisplayParameter displayParameter) {
        Intrinsics.checkNotNullParameter(displayParameter, "displayParameter");

        DisplayParameter.ButtonActionHandler action;
        DisplayParameter.ButtonAction knownAction = displayParameter.getButtonAction();
        String displayParameterName = displayParameter.getName();

        if (knownAction != null) {
            // A null name throws on this path even for actions that never use it; only
            // CONFIGURED_WORKFLOW passes it on.
            Intrinsics.checkNotNullExpressionValue(displayParameterName, "displayParameterName");
            action = resolveAction(knownAction, displayParameterName);
        } else {
            // Without a predefined action, fall back to the parameter's own handler
            action = displayParameter.getDpButtonAction();
            // Order decides precedence: a parameter that has its own handler and also supports
            // trending still gets its own handler, not a TrendingAction.
            if (action == null && displayParameter.hasTrendingSupport()) {
                action = new TrendingAction(displayParameter);
            }
            // This last fallback means callers never receive null from this method.
            if (action == null) {
                action = new EmptyWorkflowCondition();
            }
        }

        return action;
    }

    private DisplayParameter.ButtonActionHandler resolveAction(DisplayParameter.ButtonAction action, String
            displayParameterName) {
        DisplayParameter.ButtonActionHandler handler;

        // Singleton cases return the same object on every call, and the others build a fresh
        // handler each time, so callers must not rely on identity for those.
        switch (action) {
            case LOAD_CALIBRATION_CERTIFICATE:
                handler = CalibrationReportAction.INSTANCE;
                break;
            case START_CALIBRATION_DIALOG:
                handler = CalibrationDialogAction.INSTANCE;
                break;
            case START_MID_ACTIVATION:
                handler = new ActivationParameterListener();
                break;
            case START_MID_REPORT: {
                // The first get fetches the ReportService from the Lazy, and later resolutions
                // reuse that same instance.
                ReportService reportDialogHandler = reportHandler.get();
                handler = new MidReportDialogPolicy(reportDialogHandler);
                break;
            }
            case RESET_CONFIGURATION:
                handler = ResetConfigurationAction.INSTANCE;
                break;
            case RESTART_DEVICE:
                handler = RestartDeviceAction.INSTANCE;
                break;
            case DIGITAL_OWNERSHIP:
                handler = DigitalOwnershipAction.INSTANCE;
                break;
            case CONFIGURED_WORKFLOW:
                handler = new PrimaryWorkflowCondition(profileFactory, displayParameterName);
                break;
            case LOAD_MID_REPORT:
                handler = MidReportAction.INSTANCE;
                break;
            case LOAD_COMMISSIONING_REPORT:
                handler = CommissioningReportAction.INSTANCE;
                break;
            // Reached only for a ButtonAction constant not listed above; it throws instead of
            // returning a null handler.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return handler;
    }
}
