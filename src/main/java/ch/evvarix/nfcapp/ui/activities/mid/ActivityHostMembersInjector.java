/*
 * Fills ActivityHost's injectable bus and logoutHelper fields, either both at once through
 * injectMembers or one at a time through the static setters. It has to run before
 * ActivityHost.onCreate, which registers a listener on bus.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Sets bus and logoutHelper from the providers. Each injection calls get() anew, so the
 * providers' scope decides whether instances are shared.
 */
public final class ActivityHostMembersInjector implements MembersInjector<ActivityHost> {
  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<CloudLogoutHelper> logoutHelperProvider;

  public ActivityHostMembersInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<CloudLogoutHelper> logoutHelperProvider) {
    this.busProvider = busProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  @Override
  public void injectMembers(ActivityHost instance) {  
    instance.bus = busProvider.get();
    instance.logoutHelper = logoutHelperProvider.get();
  }

  /**
   * Sets only bus, taking the instance directly instead of from a provider.
   */
  public static void injectBus(final ActivityHost instance, final com.squareup.otto.Bus bus) {
    instance.bus = bus;
  }

  public static void injectLogoutHelper(final ActivityHost instance, final CloudLogoutHelper logoutHelper) {  
    instance.logoutHelper = logoutHelper;
  }
}
