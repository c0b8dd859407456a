// What DBFlow 4's annotation processor generates for the app (FlowManager loads it by this name): the type
// converters of the app's tables and its one database. Written by hand, as DBFlow is not served (see stubs/).
package com.raizlabs.android.dbflow.config;

import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.clouddb.CloudDeviceJsonMapper;
import ch.evvarix.nfcapp.clouddb.ConfigJsonMapper;

import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(CloudDevice.class, new CloudDeviceJsonMapper());
        typeConverters.put(CloudPayload.class, new ConfigJsonMapper());
        new ApplicationDatabase_Database(this);
    }
}
