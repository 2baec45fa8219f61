package tep.android.unity.service;

import com.crashlytics.android.Crashlytics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salting and hashing of user passwords; only the hash and the salt are stored with the user.
 */
public class CryptographyService {

    /**
     * @return a random 16-byte salt as a hex string
     */
    public String getSalt() throws NoSuchAlgorithmException {
        byte[] salt = new byte[16];
        SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
        return toHex(salt);
    }

    /**
     * @return hex SHA-256 of the salt followed by the password
     */
    public String get_SHA_256_SecurePassword(String passwordToHash, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt goes in before the password; stored hashes depend on this order, so
            // changing it fails every existing login.
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            return toHex(md.digest(passwordToHash.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte still gives two digits, e.g. -1 gives "ff"; 16 salt bytes make 32
            // characters, a digest 64.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
