/*
 * Creates a 2048-bit RSA key pair and decrypts Base64 text that was encrypted for its public key
 * with PKCS#1 v1.5 padding. generate must run before decrypt, because the private key stays null
 * until then.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

public final class KeyPairManager {
    public PublicKey publicKey;
    private PrivateKey privateKey;

    public void generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            publicKey = pair.getPublic();
            privateKey = pair.getPrivate();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null instead of throwing on any failure: bad Base64, the wrong key, bad padding, or
     * no key generated yet.
     */
    public byte[] decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(Base64.decode(base64));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null in gives null out, so a failed decrypt passes straight through; bytes are read as
     * UTF-8.
     */
    public static String toSeedString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
