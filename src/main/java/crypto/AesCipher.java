/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using the same fixed IV
 * for every call. The string methods turn the key into UTF-8 bytes and handle the Base64 text, and
 * the byte helpers choose the mode. process builds the key spec, IV and Cipher fresh on each call,
 * so no state is shared between calls.
 */
package crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesCipher {
    private final static String CHARSET = "UTF-8";
    /**
     * Its 16 ASCII characters give the 16-byte IV that CBC needs for AES's 16-byte block.
     */
    private final static String iv = "9863255467857777";

    /**
     * AES解密(自行填充iv)
     *
     * @param sKey           密钥
     * @param sSrc           Base64编码的密文
     */
    public static String decrypt(String sKey, String sSrc)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The UTF-8 key bytes must be 16, 24 or 32 long, or cipher.init throws
        // InvalidKeyException. For example, a 16-character ASCII key selects AES-128.
        byte[] raw = sKey.getBytes(CHARSET);
        // NO_WRAP matches encrypt's output, which has no line breaks.
        byte[] encrypted = Base64.decode(sSrc.getBytes(CHARSET), Base64.NO_WRAP);
        byte[] original = decryptBytes(encrypted, raw);
        return new String(original, CHARSET);
    }

    /**
     * AES加密(自行填充iv)
     *
     * @param sKey           密钥
     * @param sSrc           明文
     */
    public static String encrypt(String sKey, String sSrc)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] raw = sKey.getBytes(CHARSET);
        byte[] encrypted = encryptBytes(sSrc.getBytes(CHARSET), raw);
        // PKCS7 pads to whole 16-byte blocks. A 5-byte plaintext yields 16 ciphertext bytes and 24
        // Base64 characters, and a 16-byte plaintext yields 32 bytes.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static byte[] decryptBytes(byte[] bytesSrc, byte[] bytesKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return process(bytesSrc,bytesKey, Cipher.DECRYPT_MODE);
    }

    private static byte[] encryptBytes(byte[] bytesSrc, byte[] bytesKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return process(bytesSrc,bytesKey,Cipher.ENCRYPT_MODE);
    }

    private static byte [] process(byte[] bytesSrc, byte[] bytesKey,int mode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(bytesKey, "AES");
        byte[] ivb = iv.getBytes(CHARSET);
        IvParameterSpec ivspec = new IvParameterSpec(ivb);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(mode, skeySpec, ivspec);
        // When decrypting, a wrong key or altered ciphertext usually shows up here as
        // BadPaddingException.
        return cipher.doFinal(bytesSrc);

    }

}
