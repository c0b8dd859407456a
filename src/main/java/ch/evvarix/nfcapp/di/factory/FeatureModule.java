/*
 * Builds the cloud-database repositories: a CloudRequestRepository wrapped around a
 * CloudRequestLogger, and a UserRepository with no dependencies, each created new per call.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.UserRepository;

public class FeatureModule {

    CloudRequestRepository provideFeatureService(CloudRequestLogger cloudRequestLogger) {
        return new CloudRequestRepository(cloudRequestLogger);
    }

    UserRepository provideModel() {
        return new UserRepository();
    }
}
