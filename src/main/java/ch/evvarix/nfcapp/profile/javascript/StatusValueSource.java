/*
 * Collects configuration, license, debug-mode and cloud-account status into a map keyed by
 * StatusKey names. Each call recomputes every value. DISPLAY_VALUE_PROPERTY_NAME is not filled in
 * here.
 */
package ch.evvarix.nfcapp.profile.javascript;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides status values of the configuration, the app and the cloud connection for JavaScript evaluations.
 */
public final class StatusValueSource implements ConfigurationValueSource {
   private final LicenseLookup releaseCodeRegistry;
   private final ApplicationPreferences preferences;
   private final CloudConnectorFactory cloudConnector;

   public StatusValueSource(LicenseLookup releaseCodeRegistry, ApplicationPreferences prefs, CloudConnectorFactory cloudConnector) {
      this.releaseCodeRegistry = releaseCodeRegistry;
      this.preferences = prefs;
      this.cloudConnector = cloudConnector;
   }

   @Override
   public Map<String, Object> collectConfigurationValues(Configuration configuration) {
      Map map = (Map) (new HashMap());

      // The IS_DEVICE_POWERED entry is simply the result of configuration.isComplete().
      map.put(StatusKey.IS_DEVICE_POWERED.getKeyName(), configuration.isComplete());
      map.put(StatusKey.HAS_VALID_RELEASE_CODE.getKeyName(), this.releaseCodeRegistry.hasLicense(configuration));
      map.put(StatusKey.IS_DEBUG_MODE_ACTIVE.getKeyName(), this.preferences.isDebugModeActive());
      String key = StatusKey.EVVARIX_ID_EMAIL.getKeyName();
      String value;
      // The e-mail becomes an empty string when there is no connection, no user, or a user without
      // an e-mail, so scripts always receive a string.
      if (this.cloudConnector.isConnected()) {
         CloudUser user = this.cloudConnector.fetchConnectionStatus();
         if (user == null || (value = user.getEmail()) == null)
            value = "";
      } else {
         value = "";
      }

      map.put(key, value);
      key = StatusKey.EVVARIX_USER_ID.getKeyName();
      CloudUser connectionStatus;
      // The connection status is fetched a second time for the id, so the e-mail and the id come
      // from separate calls.
      if (this.cloudConnector.isConnected())
         connectionStatus = this.cloudConnector.fetchConnectionStatus();
      else
         connectionStatus = null;

      // The user id uses the same empty-string fallback as the e-mail.
      if (connectionStatus == null || (value = connectionStatus.getId()) == null)
         value = "";

      map.put(key, value);
      return (Map<String, Object>) map;
   }
}
