/*
 * Sets the safTools and settings fields of a directory content provider. injectMembers asks each
 * provider for a fresh instance on every call, SafTools first and then the profile. The static
 * methods assign a given instance directly, with no provider involved.
 */
package ch.ergon.android.util.saf;

import ch.evvarix.nfcapp.profile.ProfileSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryContentProviderInjector implements MembersInjector<EvvarixDirectoryContentProvider> {
  private final Provider<SafTools> safToolsProvider;
  private final Provider<ProfileSettings> profileProvider;

  public DirectoryContentProviderInjector(Provider<SafTools> safToolsProvider, Provider<ProfileSettings> profileProvider) {
    this.safToolsProvider = safToolsProvider;
    this.profileProvider = profileProvider;
  }

  @Override
  public void injectMembers(EvvarixDirectoryContentProvider instance) {
    injectSafTools(instance, safToolsProvider.get());
    injectProfile(instance, profileProvider.get());
  }

  public static void injectSafTools(EvvarixDirectoryContentProvider instance, SafTools safTools) {
    instance.safTools = safTools;
  }

  public static void injectProfile(EvvarixDirectoryContentProvider instance, ProfileSettings profile) {
    instance.settings = profile;
  }
}
