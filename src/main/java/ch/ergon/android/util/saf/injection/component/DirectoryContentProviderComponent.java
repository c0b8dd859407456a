package ch.ergon.android.util.saf.injection.component;

import ch.ergon.android.util.saf.EvvarixDirectoryContentProvider;

import dagger.b.b_2;

public interface DirectoryContentProviderComponent extends b_2<EvvarixDirectoryContentProvider> {
  /**
   * Builder declares nothing of its own; all of its methods come from b_2.a.
   */
  interface Builder extends b_2.a<EvvarixDirectoryContentProvider> {
  }
}
