/*
 * Static setters that write an action bar handler and an event bus straight into a
 * BaseActionBarActivity's fields, one field per method.
 */
package ch.evvarix.nfcapp.ui.activities;

import com.squareup.otto.Bus;


public final class BaseActivityMembersInjector {
  public static void injectPresenter(BaseActionBarActivity instance, MainView actionBarHandler) {
    instance.actionBarHandler = actionBarHandler;
  }

  public static void injectCloudConnector(BaseActionBarActivity instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }
}
