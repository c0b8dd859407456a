/*
 * Resolves a CloudReportService from its provider and hands it to AppModule.provideReportService,
 * returning the result as a ReportService once a null check passes. get() fetches the input and
 * the static helper calls the module; no state beyond the module and the provider is kept.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Exposes CloudReportService as ReportService through AppModule.provideReportService. The
 * implementation is fetched again on each get().
 */
public final class ReportServiceFactory implements Factory<ReportService> {
  private final AppModule module;

  private final Provider<CloudReportService> reportProvider;

  public ReportServiceFactory(
      AppModule module,
      Provider<CloudReportService> reportProvider) {
    this.module = module;
    this.reportProvider = reportProvider;
  }

  @Override
  public ReportService get() {
    return proxyProvideReportService(module, reportProvider.get());
  }

  public static ReportServiceFactory create(
      AppModule module,
      Provider<CloudReportService> reportProvider) {
    return new ReportServiceFactory(module, reportProvider);
  }

  /**
   * Callable with a CloudReportService that is already resolved; whatever non-null value the
   * module returns for it is passed through unchanged.
   */
  public static ReportService proxyProvideReportService(
      AppModule instance, CloudReportService report) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideReportService(report),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
