// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer settings of the library, kept in shared preferences. A setting never written reads 0.
 */
public class GatewaySettings {
    private static GatewaySettings instance;

    private final SharedPreferences preferences;

    private GatewaySettings(Context context) {
        this.preferences = context.getSharedPreferences("gateway_settings", Context.MODE_PRIVATE);
    }

    public static synchronized GatewaySettings getInstance(Context context) {
        if (instance == null) {
            instance = new GatewaySettings(context);
        }
        return instance;
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }
}
