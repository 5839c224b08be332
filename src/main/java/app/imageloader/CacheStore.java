package app.imageloader;

import androidx.collection.LruCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cache of loaded results by key: in memory (decoded results, bounded by their byte length) or
 * on disk (the raw bytes, one file a key, with an optional expiry time).
 */
public class CacheStore {

    /** A cached result; disk entries carry the raw bytes until they are decoded. */
    public static class CacheEntry<T> {
        public T data;
        public byte[] bytes;
        public int length;

        public CacheEntry(T data, byte[] bytes, int length) {
            this.data = data;
            this.bytes = bytes;
            this.length = length;
        }

        public CacheEntry(T data, int length) {
            this(data, null, length);
        }
    }

    private final LruCache<String, CacheEntry> memory;
    private final File dir;

    private CacheStore(int maxBytes, File dir) {
        this.dir = dir;
        this.memory = maxBytes <= 0 ? null : new LruCache<String, CacheEntry>(maxBytes) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return Math.max(1, value.length);
            }
        };
    }

    public static CacheStore memory(int maxBytes) {
        return new CacheStore(maxBytes, null);
    }

    /** A disk store in the folder; a null folder stores nothing. */
    public static CacheStore disk(File dir) {
        if (dir != null) {
            dir.mkdirs();
        }
        return new CacheStore(0, dir);
    }

    private File fileFor(String key) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            name.append(Integer.toHexString(key.hashCode()));
        }
        return new File(dir, name.toString());
    }

    public CacheEntry get(String key) {
        if (key == null) {
            return null;
        }
        if (memory != null) {
            return memory.get(key);
        }
        if (dir == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expire = in.readLong();
            // An expiry time of 0 or less never expires.
            if (expire > 0 && expire < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            byte[] bytes = new byte[(int) file.length() - 8];
            in.readFully(bytes);
            return new CacheEntry<Object>(null, bytes, bytes.length);
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public void put(String key, CacheEntry entry) {
        put(key, entry, -1);
    }

    /** Disk entries keep the raw bytes, expiring at the given time (0 or less: never). */
    public void put(String key, CacheEntry entry, long expireTime) {
        if (key == null || entry == null) {
            return;
        }
        if (memory != null) {
            memory.put(key, entry);
            return;
        }
        if (dir == null || entry.bytes == null) {
            return;
        }
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(expireTime);
            out.write(entry.bytes);
        } catch (IOException e) {
            file.delete();
        }
    }
}
