package ch.ergon.android.util.saf;

import ch.evvarix.nfcapp.profile.ProfileSettings;

import dagger.MembersInjector;

/**
 * Each call overwrites the named field of the given provider directly.
 */
public final class DirectoryContentProviderInjector implements MembersInjector<EvvarixDirectoryContentProvider> {
  public static void injectSafTools(EvvarixDirectoryContentProvider instance, SafTools safTools) {
    instance.safTools = safTools;
  }

  public static void injectProfile(EvvarixDirectoryContentProvider instance, ProfileSettings profile) {
    instance.settings = profile;
  }
}
