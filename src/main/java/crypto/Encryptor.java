/*
 * Wraps AesCipher and DesedeCipher in string helpers that catch any Exception. Empty or null input
 * returns an empty string, and failures are printed and turned into a fallback value. The AES
 * helpers use either the caller's key or a default key built from KEY_SOURCE. The CBC helpers run
 * 3DES with a key taken from an MD5 string of the caller's key.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.pelvelor.gm.x.common.util.Md5Utils;

public class Encryptor {
    private static final String KEY_SOURCE = "www.keyhost.test";

    public static String encryptText(String key, String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        // This starts as null, so a failed encryption returns null rather than "", unlike
        // decryptText, whose fallback is an empty string.
        String result = null;

        try {
            result = AesCipher.encrypt(key, s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String decryptText(String key, String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        String result = "";
        try {
            result = AesCipher.decrypt(key, s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String encryptWithFlag(String key, String s, int flag) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        String result = null;
        try {
            result = AesCipher.encrypt(key, s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String encryptWithDefaultKey(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        String result = null;
        try {
            // The default key is KEY_SOURCE reversed. Its 16 characters give 16 UTF-8 bytes, so
            // AES-128 is used, and decryptWithDefaultKey rebuilds the same key to keep the pair
            // compatible.
            String ROW_KEY = new StringBuffer(KEY_SOURCE).reverse().toString();
            result = AesCipher.encrypt(ROW_KEY, s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String decryptWithDefaultKey(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        String result = "";
        try {
            String ROW_KEY = new StringBuffer(KEY_SOURCE).reverse().toString();
            result = AesCipher.decrypt(ROW_KEY, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encryptCbc(String key, String iv, String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        try {
            // The first 24 characters of the lowercased MD5 string, as UTF-8 bytes, form the key,
            // and DESedeKeySpec needs at least 24 bytes. decryptCbc uses the same derivation. The
            // IV's UTF-8 bytes must number exactly 8.
            byte[] keyBytes = Md5Utils.md5(key).toLowerCase().substring(0, 24).getBytes("UTF-8");
            byte[] IVBytes = iv.getBytes("UTF-8");
            byte[] srcBytes = src.getBytes("UTF-8");

            byte [] res = DesedeCipher.encryptCbc(keyBytes, IVBytes, srcBytes);
            // Base64.DEFAULT inserts line breaks into long output, and decryptCbc decodes with the
            // same flag.
            return Base64.encodeToString(res, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String decryptCbc(String key, String iv, String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        try {
            byte[] keyBytes = Md5Utils.md5(key).toLowerCase().substring(0, 24).getBytes("UTF-8");
            byte[] IVBytes = iv.getBytes("UTF-8");
            byte[] srcBytes = Base64.decode(src, Base64.DEFAULT);

            byte [] res = DesedeCipher.decryptCbc(keyBytes, IVBytes, srcBytes);
            return new String(res, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
