/*
 * Two-level image cache behind Volley's ImageLoader: bitmaps are keyed by the MD5 hex of their URL
 * and kept in an in-memory LRU and a disk LRU. getBitmap checks memory first, then disk, and
 * copies any disk hit back into memory. putBitmap writes to both levels. The single instance is
 * built on first getInstance call with the given context, and the disk cache opens in the
 * directory that getDiskCacheDir picks. If the disk cache fails to open, lookups fall back to
 * returning null through their catch blocks.
 */
package app.cloud;

import androidx.collection.LruCache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import app.util.AppUtils;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存类,用于本地缓存图片
 * 
 */
public class BitmapCache implements ImageLoader.ImageCache {
	
	/**
	 * 16 MiB, which is 16,777,216 bytes, is the maximum total size the disk cache may hold.
	 */
	private final static int DISK_CACHE_SIZE = 1024 * 1024 * 16;
	
	/**
	 * 8 MiB, which is 8,388,608, is the budget handed to SizedBitmapCache.
	 */
	private final static int MEMORY_CACHE_SIZE = 1024 * 1024 * 8;//8M

	private static BitmapCache instance;

	private LruCache<Object, Bitmap> memoryCache;
	private DiskLruCache diskCache;

    /**
     * The directory is created before open. The app's versionCode is passed as the cache version,
     * so the library discards old entries after an app update.
     */
    private BitmapCache(Context context) {
        memoryCache = new SizedBitmapCache(this, MEMORY_CACHE_SIZE);
        try {
            File cacheDir = getDiskCacheDir(context);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // Falls back to 1 when the package lookup fails.
            int versionCode = 1;
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // One value per key (valueCount 1), read and written at index 0.
            diskCache = DiskLruCache.open(cacheDir, versionCode, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Double-checked creation. Only the first caller's context is used, and later contexts are
	 * ignored.
	 */
	public static BitmapCache getInstance(Context context) {
		if (instance == null) {
			synchronized (BitmapCache.class) {
				if (instance == null) {
					instance = new BitmapCache(context);
				}
			}
			
		}
		return instance;
	}
	
	/**
	 * Turns a URL into a fixed-length key for both caches. Each digest byte is masked to 0..255
	 * and written as two lowercase hex digits, so 16 bytes give 32 characters.
	 */
	public String toMd5(String url) {
		String md5 = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(url.getBytes());
			byte[] md5Bytes = messageDigest.digest();

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				// Pads single digits. For example, byte 0x0A gives val 10, which is written as
				// "0a" and not "a".
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			md5 = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, the key becomes the decimal string of the URL's hashCode.
			md5 = String.valueOf(url.hashCode());
			e.printStackTrace();
		}
		return md5;
	}

    /**
     * Returns null on a miss in both levels, on an undecodable disk entry, or on any exception.
     */
    @Override
    public Bitmap getBitmap(String url) {
        try {
            url = toMd5(url);
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                return bitmap;
            }

            DiskLruCache.Snapshot snapshot = diskCache.get(url);
            if (snapshot != null) {
                try {
                    // A disk hit is decoded and put into memory, so the next lookup skips the
                    // disk.
                    bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    if (bitmap != null) {
                        memoryCache.put(url, bitmap);
                    }
                    return bitmap;
                } finally {
                    // Closing the snapshot in finally releases the entry's stream even when
                    // decoding fails.
                    snapshot.close();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null bitmaps are ignored. The bitmap goes into memory first, so it stays cached in memory
     * even if the disk write fails.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        url = toMd5(url);
        memoryCache.put(url, bitmap);

        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open. In that case the disk
            // write is skipped.
            editor = diskCache.edit(url);
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                editor.commit();
            }
            // Flushes the journal so the committed entry is recorded.
            diskCache.flush();
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                if (editor != null) {
                    // Aborting discards a partly written entry so it is never committed.
                    editor.abort();
                }
            } catch (final Exception ignored) {
            }
        }
    }

	/**
	 * Uses external cache storage when it is mounted or not removable and the directory exists;
	 * otherwise it uses internal cache. The path ends in "pelrofen_temp" plus a trailing separator.
	 */
	public File getDiskCacheDir(Context context) {
		// SD card
		String cachePath = "";
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || 
				!Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
			cachePath = context.getExternalCacheDir().getPath();
		}

		if(TextUtils.isEmpty(cachePath)) {
			cachePath = context.getCacheDir().getPath();
		}
		
		File file  = new File(AppUtils.newBuilderOf(cachePath).append(File.separator)
		            .append("pelrofen_temp").append(File.separator).toString());
		return file;
	}

}
