/*
 * Round-trip tests of AesCipher for the QR friend add. encrypt takes the key and the payload as
 * UTF-16LE bytes and returns text. The scanning side Base64-decodes that text and decrypts it with
 * the key given as a String. The same key must give back the payload; a different key must raise a
 * GeneralSecurityException.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR payload rule of the QR-code friend add: what FindFriends encrypts, SimpleScannerActivity decrypts. */
@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    @Test
    public void encryptThenDecryptGivesBackTheQrPayload() throws Exception {
        String key = "qr-key";
        String payload = "uid123,HK123456";
        String qr = AesCipher.encrypt(key.getBytes("UTF-16LE"), payload.getBytes("UTF-16LE"));
        assertNotEquals(payload, qr);
        byte[] scanned = Base64.decode(qr.getBytes("UTF-16LE"), 0);
        assertEquals(payload, AesCipher.decrypt(key, scanned));
    }

    @Test
    public void anotherKeyDoesNotOpenIt() throws Exception {
        String qr = AesCipher.encrypt("one".getBytes("UTF-16LE"), "uid123,HK123456".getBytes("UTF-16LE"));
        assertThrows(GeneralSecurityException.class, () -> AesCipher.decrypt("two", Base64.decode(qr, 0)));
    }
}
