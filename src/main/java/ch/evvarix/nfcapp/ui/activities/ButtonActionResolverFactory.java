/*
 * Supplies ButtonActionResolver instances for injection. create wraps two providers in a factory,
 * and newInstance builds a resolver directly from values that are already resolved. Each get call
 * builds a new resolver.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ButtonActionResolverFactory implements Factory<ButtonActionResolver> {
    private final Provider<ReportService> reportHandler;

    private final Provider<DeviceProfileLoader> profileFactory;

    public ButtonActionResolverFactory(Provider<ReportService> reportHandler, Provider<DeviceProfileLoader> profileFactory) {
        this.reportHandler = reportHandler;
        this.profileFactory = profileFactory;
    }

    public static ButtonActionResolverFactory create(Provider<ReportService> reportHandler, Provider<DeviceProfileLoader> profileFactory) {
        return new ButtonActionResolverFactory(reportHandler, profileFactory);
    }

    /**
     * Takes a Lazy rather than a Provider, so the ReportService stays unfetched until a mid-report
     * dialog handler needs it.
     */
    public static ButtonActionResolver newInstance(dagger.Lazy<ReportService> reportHandler, DeviceProfileLoader profileFactory) {
        return new ButtonActionResolver(reportHandler, profileFactory);
    }

    /**
     * Each call gives the new resolver its own Lazy, and that Lazy caches whatever the provider
     * returns on its first get.
     */
    @Override
    public ButtonActionResolver get() {
        // The two providers are treated differently. profileFactory is resolved here, when the
        // resolver is built, while reportHandler is handed on through DoubleCheck.lazy.
        return newInstance(DoubleCheck.lazy(reportHandler), profileFactory.get());
    }
}
