package ch.evvarix.nfcapp.ui.activities;

import android.content.res.Resources;

import dagger.c.c_2;

import e.b.a;

public final class ResourceDependentFactory implements c_2<TouchAreaManager> {
  private final a<Resources> resourcesProvider;

  public ResourceDependentFactory(a<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  /**
   * Reads resources on each call, so every get() builds a new TouchAreaManager.
   */
  @Override
  public TouchAreaManager get() {
    return newInstance(resourcesProvider.get());
  }

  public static ResourceDependentFactory create(a<Resources> resourcesProvider) {
    return new ResourceDependentFactory(resourcesProvider);
  }

  public static TouchAreaManager newInstance(Resources resources) {
    return new TouchAreaManager(resources);
  }
}
