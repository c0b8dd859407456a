package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Exposes CloudReportServiceImpl as CloudReportService through AppModule.provideReportSink. The
 * implementation is fetched again on each get().
 */
public final class CloudReportFactory implements Factory<CloudReportService> {
  private final AppModule module;

  private final Provider<CloudReportServiceImpl> reportProvider;

  public CloudReportFactory(
      AppModule module,
      Provider<CloudReportServiceImpl> reportProvider) {
    this.module = module;
    this.reportProvider = reportProvider;
  }

  @Override
  public CloudReportService get() {
    return proxyProvideCloudReport(module, reportProvider.get());
  }

  public static CloudReportFactory create(
      AppModule module,
      Provider<CloudReportServiceImpl> reportProvider) {
    return new CloudReportFactory(module, reportProvider);
  }

  public static CloudReportService proxyProvideCloudReport(
      AppModule instance, CloudReportServiceImpl report) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideReportSink(report),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
