/*
 * Encrypts and decrypts byte arrays with 3DES (DESede), using ECB mode without an IV or CBC mode
 * with an IV the caller supplies, both with PKCS5 padding. Each method builds its key and Cipher
 * afresh, so the class holds no state.
 */
package crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesedeCipher {
    /**
     * 通过3DES算法，将原文加密成密文
     *
     * @param keyBytes 3DES算法需要192bit的密钥
     * @param src      待加密的原文
     */
    public static byte[] encrypt(byte[] keyBytes, byte[] src) throws Exception {
        // DESedeKeySpec throws InvalidKeyException for fewer than 24 bytes and uses only the first
        // 24 of a longer array.
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);//支持24bytes
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // The output is padded to whole 8-byte blocks, so 10 input bytes become 16.
        return cipher.doFinal(src);
    }

    public static byte[] decrypt(byte[] keyBytes, byte[] src) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(src);
    }

    public static byte[] decryptCbc(byte[] keyBytes, byte[] IVBytes, byte[] src) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

        // IVBytes must be exactly 8 bytes, the DESede block size, or init throws
        // InvalidAlgorithmParameterException. It must also equal the IV used to encrypt.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IVBytes));
        return cipher.doFinal(src);
    }

    public static byte[] encryptCbc(byte[] keyBytes, byte[] IVBytes, byte[] src) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IVBytes));
        return cipher.doFinal(src);
    }
}
