package ch.evvarix.nfcapp.cloud;

import java.security.KeyStore;

/**
 * One cloud host: its base URL and the trust store its clients use.
 */
public interface CloudEndpoints {

    String getBaseUrl();

    KeyStore getKeyStore();

    void setKeyStore(KeyStore keyStore);
}
