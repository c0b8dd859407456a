/*
 * Combines the inherited ConfigReceiver contract with access to a CloudReportApi and a
 * ResourceStringResolver, plus injection into a DatabaseCipherSetup.
 */
package ch.evvarix.nfcapp.di.api;

import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.clouddb.DatabaseCipherSetup;
import ch.evvarix.nfcapp.di.ConfigReceiver;
import ch.ergon.android.util.ResourceStringResolver;

/**
 * Extends ConfigReceiver, so it also exposes applyConfig.
 */
public interface AppComponent extends ConfigReceiver {

        /**
         * Returns nothing; the caller builds the DatabaseCipherSetup and passes it in.
         */
        void inject(DatabaseCipherSetup databaseCipherSetup);

        /**
         * Declared to return a CloudReportApi.
         */
        CloudReportApi getCloudRequestExecutor();

        /**
         * getResourceStringResolver yields a ResourceStringResolver.
         */
        ResourceStringResolver getResourceStringResolver();

}
