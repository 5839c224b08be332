/*
 * Holds static file helpers: a content hash of a file under a named MessageDigest algorithm, a
 * close that swallows IOException, and recursive deletion of a file or directory tree.
 * getFileDigest closes its stream through closeQuietly in its finally block.
 */
package com.huawei.updatesdk.a.a.c;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class d_2 {

    /**
     * Returns null for an empty path, an unknown algorithm, a missing file, a read error, or a
     * zero-length file. For a 3000-byte file the reads are 1024, 1024 and 952, so cur reaches 3000
     * and the digest is taken.
     */
    public static String getFileDigest(String path, String algorithm) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String fileHash = null;
        FileInputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            is = new FileInputStream(path);
            byte[] buf = new byte[1024];
            long cur = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                md.update(buf, 0, len);
                cur += len;
            }
            if (cur > 0) {
                // b_2.a turns the digest bytes into the returned string.
                fileHash = b_2.a(md.digest());
            }
        } catch (NoSuchAlgorithmException | FileNotFoundException | IllegalArgumentException
                | IndexOutOfBoundsException ignored) {
        } catch (IOException e) {
            fileHash = null;
        } finally {
            closeQuietly(is);
        }
        return fileHash;
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns true when there is nothing to delete. The results of the child deletions are
     * ignored, so the return value reflects only the final delete of f, which fails if any child
     * remains.
     */
    public static boolean deleteRecursively(File f) {
        if (f == null || !f.exists()) {
            return true;
        }
        if (f.isFile()) {
            return f.delete();
        }
        // listFiles gives null when f cannot be listed; in that case the code goes straight to
        // f.delete().
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        return f.delete();
    }
}
