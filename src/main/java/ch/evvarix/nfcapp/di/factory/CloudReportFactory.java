package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Exposes CloudReportService as ReportService through AppModule.provideReportSink. The
 * implementation is fetched again on each get().
 */
public final class CloudReportFactory implements Factory<ReportService> {
  private final AppModule module;

  private final Provider<CloudReportService> reportProvider;

  public CloudReportFactory(
      AppModule module,
      Provider<CloudReportService> reportProvider) {
    this.module = module;
    this.reportProvider = reportProvider;
  }

  @Override
  public ReportService get() {
    return proxyProvideCloudReport(module, reportProvider.get());
  }

  public static CloudReportFactory create(
      AppModule module,
      Provider<CloudReportService> reportProvider) {
    return new CloudReportFactory(module, reportProvider);
  }

  public static ReportService proxyProvideCloudReport(
      AppModule instance, CloudReportService report) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideReportSink(report),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
