/*
 * Dagger members injector that fills the activity's midController field from a provider;
 * injectMembers fetches one controller per call and hands it to the static injectController.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MidActivationActivity_MembersInjector implements MembersInjector<MidActivationActivity> {
  private final Provider<MidActivationController> controllerProvider;

  public MidActivationActivity_MembersInjector(Provider<MidActivationController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public void injectMembers(MidActivationActivity instance) {
    injectController(instance, controllerProvider.get());
  }

  public static void injectController(MidActivationActivity instance,
      MidActivationController controller) {
    // Assigns the field directly, so the field must not be private to this package.
    instance.midController = controller;
  }
}
