/*
 * Produces the database secret by generating a random key once, wrapping it with an RSA key pair
 * held in the Android keystore, and storing the result in the file dbKey in the app's files
 * directory. The constructor makes sure the pair exists under the given alias and loads it.
 * getEncodedKey then unwraps the stored file, or, when the file is missing or unreadable,
 * generates and wraps a new key, and returns the key bytes as hex. One Cipher instance is
 * re-initialized for each wrap and unwrap, so an instance must not be used by several threads at
 * once.
 */
package ch.evvarix.nfcapp.clouddb;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

public class DatabaseKeyCipher {

    private static final TaggedLogger logger = new TaggedLogger(DatabaseKeyCipher.class);

    private final File keyFile;
    private final KeyPair keyPair;
    private final Cipher cipher;

    /**
     * The keystore must be loaded with null before any lookup. A pair created on first run is read
     * back through the keystore, so both paths end the same way. An absent entry or one that is
     * not a private key entry fails at the cast or at the calls below.
     */
    public DatabaseKeyCipher(Context context, String alias, String cipherMode) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        cipher = Cipher.getInstance(cipherMode);

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);

        if (!ks.containsAlias(alias)) {
            createKeyPair(context, alias);
        }

        KeyStore.PrivateKeyEntry kse = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);

        keyPair = new KeyPair(kse.getCertificate().getPublicKey(), kse.getPrivateKey());

        keyFile = new File(context.getFilesDir(), "dbKey");
    }

    private SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        return KeyGenerator.getInstance("HmacSHA512").generateKey();
    }

    /**
     * The self-signed certificate has serial number 1 and is valid from now for 100 years.
     * generateKeyPair stores the pair in the keystore, so its return value is not kept.
     */
    private static void createKeyPair(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);

        generator.generateKeyPair();
    }

    /**
     * Returns null both when the file is absent and when unwrapping fails. With deleteIfFailed, a
     * file that fails is removed so the next write starts fresh.
     */
    private SecretKey readCipherFile(boolean deleteIfFailed) {
        if(keyFile.exists()) {
            try {
                return unwrapKey(Files.toByteArray(keyFile));
            } catch (Exception e) {
                logger.warn("could not read cipher file", e);
                if(deleteIfFailed && !keyFile.delete()) {
                    logger.warn("could not clear cipher file", e);
                }
            }
        }
        return null;
    }

    /**
     * Decrypts with the private key of the pair; the bytes are what wrapKey wrote.
     */
    private SecretKey unwrapKey(byte[] encryptedKey) throws InvalidKeyException, NoSuchAlgorithmException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        return (SecretKey) cipher.unwrap(encryptedKey, "AES", Cipher.SECRET_KEY);
    }

    private byte[] wrapKey(SecretKey secretKey) throws InvalidKeyException, IllegalBlockSizeException {
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(secretKey);
    }
    
    /**
     * A new key is written only when reading gave null, so a readable file yields the same hex
     * string on every call. Generation and write failures are logged and rethrown, and no key is
     * returned.
     */
    public String getEncodedKey() throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, IOException {
        SecretKey key = readCipherFile(true); // try to read key from file
        if(key == null) { // file not found or damaged.
            try {
                key = generateSecretKey();
                Files.write(wrapKey(key), keyFile);
            } catch (Exception e) {
                logger.warn("could not create cipher file", e);
                throw e;
            }
        }

        return ByteUtils.encodeHex(key.getEncoded());
    }
}
