package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.c.b_2;
import dagger.c.c_2;

import e.b.a;

/**
 * Builds a new ButtonActionResolver on every get(), so resolvers are not shared between callers.
 */
public final class ButtonActionResolverFactory implements c_2<ButtonActionResolver> {
    private final a<ReportService> reportHandler;

    private final a<DeviceProfileLoader> profileFactory;

    public ButtonActionResolverFactory(a<ReportService> reportHandler, a<DeviceProfileLoader> profileFactory) {
        this.reportHandler = reportHandler;
        this.profileFactory = profileFactory;
    }

    public static ButtonActionResolverFactory create(a<ReportService> reportHandler, a<DeviceProfileLoader> profileFactory) {
        return new ButtonActionResolverFactory(reportHandler, profileFactory);
    }

    public static ButtonActionResolver newInstance(dagger.a<ReportService> reportHandler, DeviceProfileLoader profileFactory) {
        return new ButtonActionResolver(reportHandler, profileFactory);
    }

    @Override
    public ButtonActionResolver get() {
        // The two providers are treated differently. profileFactory is resolved here, when the
        // resolver is built, while reportHandler is handed on through b_2.a.
        return newInstance(b_2.a(reportHandler), profileFactory.get());
    }
}
