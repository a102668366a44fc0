/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.renvovan.rainbowchat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String encrypt(String strSrc) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc.getBytes());
            byte[] bt = md.digest();
            StringBuffer hexValue = new StringBuffer("");
            for (int offset = 0; offset < bt.length; offset++) {
                int val = bt[offset];
                // Java bytes are signed, so -1 becomes 255 and prints as ff; a value below 16,
                // such as 10, gets a leading zero to give 0a.
                if (val < 0)
                    val += 256;
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            strSrc = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the input comes back lowercased.
        return strSrc.toLowerCase();
    }
}
