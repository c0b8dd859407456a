package ch.evvarix.nfcapp.cloud;

import java.security.KeyStore;

/**
 * The cloud hosts the app talks to. Every host is taken from the system property
 * {@value #BASE_URL_SETTING}, which defaults to the local stand-in server on this machine.
 */
public enum CloudEnvironment implements CloudEndpoints {
    PRODUCTION,
    REPORT,
    STATUS_API;

    public static final String BASE_URL_SETTING = "evvarix.cloud.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089";

    private KeyStore keyStore;

    @Override
    public String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    public String getAuth0Url() {
        return getBaseUrl() + "/oauth/token";
    }

    public String getAuth0Audience() {
        return "evvarix-cloud-api";
    }

    @Override
    public KeyStore getKeyStore() {
        return keyStore;
    }

    @Override
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
