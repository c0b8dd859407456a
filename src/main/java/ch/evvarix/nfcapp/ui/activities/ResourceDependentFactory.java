/*
 * Factory that creates a TouchDelegateRegistry from Android Resources. get fetches the resources
 * from its provider and passes them to newInstance, which calls the constructor. create wraps a
 * provider in a new factory, and newInstance can also be called directly with resources already at
 * hand.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceDependentFactory implements Factory<TouchDelegateRegistry> {
  private final Provider<Resources> resourcesProvider;

  public ResourceDependentFactory(Provider<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  /**
   * Reads resources on each call, so every get() builds a new TouchDelegateRegistry.
   */
  @Override
  public TouchDelegateRegistry get() {
    return newInstance(resourcesProvider.get());
  }

  public static ResourceDependentFactory create(Provider<Resources> resourcesProvider) {
    return new ResourceDependentFactory(resourcesProvider);
  }

  public static TouchDelegateRegistry newInstance(Resources resources) {
    return new TouchDelegateRegistry(resources);
  }
}
