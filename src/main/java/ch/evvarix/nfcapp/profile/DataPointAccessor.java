/*
 * Read access to a single datapoint of a profile: typed lookups by key, where the throwing getters
 * take the message to use when the key is absent, plus aspect tests, key-value formatting and the
 * property id the datapoint maps to.
 */
package ch.evvarix.nfcapp.profile;

import kotlin.Pair;

public interface DataPointAccessor {
    boolean getBoolValue(String key, String errorMsgOnMissingKey, boolean defaultValue) throws ProfileException;

    DevicePropertyId getPropertyId();

    String getStringValue(String key, String defaultValue);

    int[] getIntArray(String key, String errorMsgOnMissingKey) throws ProfileException;

    int getIntValue(String key, String errorMsgOnMissingKey) throws ProfileException;

    boolean hasAspect(String aspect);

    String formatKeyValues(Pair<String, String>... keyValues);

    boolean isEqual(String aspect1, String aspect2);

    boolean hasAnyAspect(String... aspect);
}
