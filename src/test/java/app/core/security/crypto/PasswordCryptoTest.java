package app.core.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordCryptoTest {

    /** The stored password reads back under its account only, and is never stored in plain. */
    @Test
    public void readsBackOnlyUnderItsAccount() throws Exception {
        String stored = PasswordCrypto.encrypt("a@example.com", "secret1");
        assertNotEquals("secret1", stored);
        assertEquals("secret1", PasswordCrypto.decrypt("a@example.com", stored));
        try {
            assertNotEquals("secret1", PasswordCrypto.decrypt("b@example.com", stored));
        } catch (GeneralSecurityException expected) {
            // a wrong key usually fails the padding check
        }
        try {
            PasswordCrypto.decrypt("a@example.com", "secret1");
            fail("a plain password is not an encrypted one");
        } catch (GeneralSecurityException expected) {
        }
    }
}
