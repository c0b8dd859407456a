/*
 * Static helpers that assign collaborators straight into fields of AssistantScanActivity, one
 * field per method, with no checks; calling a helper again overwrites the earlier value.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationListener;

public final class AssistantScanActivityInjector {
  public static void injectCloudApi(AssistantScanActivity activity, CloudRequestFactory client) {
    activity.cloudRequestFactory = client;
  }

  public static void injectProfileStore(AssistantScanActivity activity, ConfigurationListener javaScriptPreComputer) {
    activity.javaScriptPreComputer = javaScriptPreComputer;
  }

  /**
   * The MainMenuController passed in is stored as the activity's loginHandler.
   */
  public static void injectDeviceLookup(AssistantScanActivity activity, MainMenuController appHandler) {
    activity.loginHandler = appHandler;
  }

  public static void injectCloudSync(AssistantScanActivity activity, CloudLogoutHelper iacsLogoutHandler) {
    activity.logoutHandler = iacsLogoutHandler;
  }
}
