package com.pelvelor.gm.x.utils;

import com.pelvelor.gm.x.common.util.Md5Utils;

public class HashUtil {

    /**
     * MD5 hex of s (Encryptor takes its first 24 characters as the 3DES key).
     */
    public static String hash(String s) {
        return Md5Utils.md5(s);
    }
}
