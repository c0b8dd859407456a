/*
 * Model row that pairs a key with a random UUID string: create() builds a fresh pair, and the
 * no-argument constructor lets the persistence adapter fill the fields from a cursor.
 */
package ch.evvarix.nfcapp.cloud.impl;

import java.util.UUID;

public class AppUuid {
    String key;

    String uuid;

    public AppUuid() { }

    private AppUuid(String keyValue, String uuidValue) {
        key = keyValue;
        uuid = uuidValue;
    }

    public String getUuid() {
        return uuid;
    }

    public static AppUuid create(String keyValue) {
        return new AppUuid(keyValue, UUID.randomUUID().toString());
    }
}
