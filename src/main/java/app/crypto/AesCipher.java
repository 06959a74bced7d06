/*
 * Static AES helpers whose key is the 16-byte MD5 digest of the given key material, giving AES-128
 * in ECB mode with PKCS7 padding. decrypt hashes the UTF-16LE bytes of a string key, takes raw
 * ciphertext bytes and decodes the plaintext as UTF-16LE. encrypt hashes raw key bytes and returns
 * the ciphertext as Base64 text.
 */
package app.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String decrypt(String skey, byte[] buff) throws Exception {
        byte[] key = MessageDigest.getInstance("md5").digest(skey.getBytes("UTF-16LE"));
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        byte[] decryptBuff = cipher.doFinal(buff);
        return (new String(decryptBuff, "UTF-16LE"));
    }
    public static String encrypt(byte[] skey,byte[] text)throws Exception
    {
        byte[] key = MessageDigest.getInstance("md5").digest(skey);

        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        // With Base64.DEFAULT, Android wraps long output with line breaks and ends it with a
        // newline.
        String encoded = Base64.encodeToString(cipher.doFinal(text),Base64.DEFAULT);
        return encoded;
    }

}
