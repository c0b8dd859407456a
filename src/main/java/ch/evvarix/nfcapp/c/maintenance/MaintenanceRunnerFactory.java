/*
 * Supplies MaintenanceRunner for Dagger. get() pulls a HeatingParameterAdjuster from its provider
 * and hands it to the runner's constructor, so each runner gets whatever adjuster the provider
 * returns at that moment.
 */
package ch.evvarix.nfcapp.c.maintenance;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MaintenanceRunnerFactory implements Factory<MaintenanceRunner> {
  private final Provider<HeatingParameterAdjuster> taskProvider;

  public MaintenanceRunnerFactory(Provider<HeatingParameterAdjuster> taskProvider) {
    this.taskProvider = taskProvider;
  }

  public static MaintenanceRunnerFactory create(Provider<HeatingParameterAdjuster> taskProvider) {
    return new MaintenanceRunnerFactory(taskProvider);
  }

  public static MaintenanceRunner newInstance(HeatingParameterAdjuster heatingParameterAdjuster) {
    return new MaintenanceRunner(heatingParameterAdjuster);
  }

  @Override
  public MaintenanceRunner get() {
    return newInstance(this.taskProvider.get());
  }
}
