package ch.ergon.android.util.saf.injection.component;

import ch.ergon.android.util.saf.EvvarixDirectoryContentProvider;

import dagger.android.AndroidInjector;

public interface DirectoryContentProviderComponent extends AndroidInjector<EvvarixDirectoryContentProvider> {
  /**
   * Builder declares nothing of its own; all of its methods come from AndroidInjector.Factory.
   */
  interface Builder extends AndroidInjector.Factory<EvvarixDirectoryContentProvider> {
  }
}
