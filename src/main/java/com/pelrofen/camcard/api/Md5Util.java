/*
 * Computes MD5 digests of a file's contents or of a byte array and returns them as uppercase
 * hexadecimal, 32 characters for the 16-byte digest. Both paths share toHex, and any failure
 * yields null.
 */
package com.pelrofen.camcard.api;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {
	public static String fileMd5(final String path)
    {
        // An empty path or a missing file returns null before anything is opened.
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        if (!file.exists())
            return null;

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 1024-byte chunks, so it never has to fit in memory at once.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                in.close();
            } catch (Exception e) {
                in = null;
                e.printStackTrace();
            }
        }
        return null;
    }
    
    private static String toHex(byte[] code) {
    	
    	final String HEX_CHARS = "0123456789ABCDEF";
    	
        StringBuilder sb = new StringBuilder();
        for (byte c : code) {
            // Each byte gives two characters, high nibble first. Masking with 0xf drops the sign
            // extension, so byte -1 (0xFF) gives "FF".
            sb.append(HEX_CHARS.charAt((c >> 0x4) & 0xf)).append(
                    HEX_CHARS.charAt(c & 0xf));
        }
        return sb.toString();
    }
    
    /**
     * Any exception is swallowed and null is returned.
     */
    public static String bytesMd5(byte[] data) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return toHex(digest.digest());
        } catch (Exception e) {
        }
        return null;
    }
}
