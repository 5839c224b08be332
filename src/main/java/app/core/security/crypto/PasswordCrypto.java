package app.core.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts an account's password for storing on the device, keyed by the account's name, so
 * that only the same account name decrypts it. The stored form is Base64 of a random IV
 * followed by the AES/CBC cipher text.
 */
public class PasswordCrypto {

    private static final byte[] SALT = "BCRLite.account.password".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;
    private static SecretKeyFactory keyFactory;

    /** Prepares the key factory once, at application start. */
    public static synchronized void init() {
        if (keyFactory == null) {
            try {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            } catch (GeneralSecurityException e) {
                // Every Android release provides PBKDF2WithHmacSHA1.
                throw new IllegalStateException(e);
            }
        }
    }

    private static SecretKeySpec keyFor(String account) throws GeneralSecurityException {
        init();
        PBEKeySpec spec = new PBEKeySpec(account.toCharArray(), SALT, 1000, 128);
        return new SecretKeySpec(keyFactory.generateSecret(spec).getEncoded(), "AES");
    }

    public static String encrypt(String account, String password) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(account), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String account, String encrypted) throws GeneralSecurityException {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("not an encrypted password");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyFor(account), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
