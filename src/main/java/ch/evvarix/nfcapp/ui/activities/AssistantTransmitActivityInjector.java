/*
 * Dagger members injector for AssistantTransmitActivity: injectMembers asks the provider for a
 * fresh CloudRequestFactory on each call and hands it to injectDependency, which stores it in the
 * activity's cloudService field.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.CloudRequestFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssistantTransmitActivityInjector implements MembersInjector<AssistantTransmitActivity> {
  private final Provider<CloudRequestFactory> dependencyProvider;

  public AssistantTransmitActivityInjector(Provider<CloudRequestFactory> dependencyProvider) {
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public void injectMembers(AssistantTransmitActivity instance) {
    injectDependency(instance, dependencyProvider.get());
  }

  /**
   * Static, so a caller holding a ready CloudRequestFactory can set the field directly without
   * going through a Provider.
   */
  public static void injectDependency(AssistantTransmitActivity instance, CloudRequestFactory value) {
    instance.cloudService = value;
  }
}
