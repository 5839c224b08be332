/*
 * Turns image sources into sized bitmaps on one background thread per loader, with results kept in
 * a memory cache bounded by bytes. Every public load method ends up in request. request sorts its
 * two source strings into a local path and an http(s) URL, then either answers from the cache or
 * queues decode on the executor. decode reads or downloads the file, subsamples it and rotates it,
 * and deliver hands the result over on the handler's thread. request sets the view's tag to the
 * request's cache key before anything else can happen, and deliver compares against it to drop the
 * results of older requests. The shared instance and each loader from create or newInstance have
 * separate caches, threads and handlers.
 */
package com.pelrofen.camcard.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads card images, thumbs and avatars off the main thread and hands each bitmap (null when it
 * cannot be had) with its view to the listener on the handler's thread. Either of the two
 * sources may be a local file or an http(s) URL: an existing local file is read first, otherwise
 * the URL is downloaded, into the local path when one is given. Bitmaps are rotated by the angle,
 * fitted to the size (or to the type's default: 1 card, 2 avatar, 3 full image) and kept in a
 * memory cache under the key, or the source when there is no key. A view only receives the
 * bitmap of the last request made for it.
 */
public class ImageLoader2 {

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bitmap, ImageView imageView);
    }

    private static ImageLoader2 instance;

    private final Handler handler;
    /**
     * A single thread per loader, so requests are decoded strictly in the order they were queued,
     * one at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bounded at 8 MiB of pixel data, because sizeOf charges each bitmap its byte count. For
     * example, a 1024x640 ARGB_8888 bitmap takes 2,621,440 bytes, nearly a third of the limit;
     * least recently used entries are evicted once the limit is passed.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader2(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** The shared loader; the first caller's handler delivers the results. */
    public static synchronized ImageLoader2 getInstance(Handler handler) {
        if (instance == null) {
            instance = new ImageLoader2(handler);
        }
        return instance;
    }

    /** A loader of one's own, with its own cache and thread. */
    public static ImageLoader2 create(Handler handler) {
        return new ImageLoader2(handler);
    }

    public static ImageLoader2 newInstance(Handler handler) {
        return new ImageLoader2(handler);
    }

    /**
     * Like the other long overloads, this passes path, url, key, size, angle, type and noCache on
     * to request, with no default image.
     */
    public void load(String path, String url, String key, ImageView view, ImageLoadListener listener,
                     boolean round, int[] size, String cacheName, int angle, String nameKey, int type, boolean noCache) {
        request(path, url, key, view, listener, size, angle, type, 0, noCache);
    }

    public void load(String path, ImageView view, int angle, int type, ImageLoadListener listener) {
        request(path, null, null, view, listener, null, angle, type, 0, false);
    }

    public void loadImage(String path, String url, String key, ImageView view, ImageLoadListener listener,
                          boolean round, int[] size, String cacheName, int angle, String nameKey, int type, boolean noCache) {
        request(path, url, key, view, listener, size, angle, type, 0, noCache);
    }

    public void loadImage(String path, String url, String key, ImageView view, ImageLoadListener listener,
                          boolean round, int[] size, String cacheName, int angle, int type) {
        request(path, url, key, view, listener, size, angle, type, 0, false);
    }

    public void loadImage(String path, ImageView view, int angle, int type, ImageLoadListener listener) {
        request(path, null, null, view, listener, null, angle, type, 0, false);
    }

    /**
     * The single string may be a URL or a local path, since request sorts it by its scheme. Type 1
     * gives the default fit of 1024.
     */
    public void loadImage(String url, ImageView view, ImageLoadListener listener) {
        request(url, null, null, view, listener, null, 0, 1, 0, false);
    }

    public void loadAvatar(String path, String url, String key, ImageView view, ImageLoadListener listener,
                           boolean round, int[] size, String cacheName, int angle, int type) {
        request(path, url, key, view, listener, size, angle, type, 0, false);
    }

    public void loadAvatar(String path, String url, String key, ImageView view, ImageLoadListener listener,
                           boolean round, int[] size, String cacheName, int angle, String nameKey, int type) {
        request(path, url, key, view, listener, size, angle, type, 0, false);
    }

    public void displayImage(String path, String url, String key, ImageView view, ImageLoadListener listener,
                             boolean round, int[] size, String cacheName, int angle, int type) {
        request(path, url, key, view, listener, size, angle, type, 0, false);
    }

    public void displayImage(String path, String url, String key, ImageView view, ImageLoadListener listener,
                             boolean round, int[] size, String cacheName, int angle, String nameKey, int type) {
        request(path, url, key, view, listener, size, angle, type, 0, false);
    }

    /** A card image; defaultResId is shown when it cannot be had. */
    public void loadCardImage(String path, ImageView view, int defaultResId, int angle, ImageLoadListener listener) {
        request(path, null, null, view, listener, null, angle, 1, defaultResId, false);
    }

    public void loadCardImage(String path, String url, String key, ImageView view, ImageLoadListener listener,
                              boolean round, int[] size, String cacheName, int angle, String nameKey, int type, boolean noCache) {
        request(path, url, key, view, listener, size, angle, type, 0, noCache);
    }

    /** A card thumb; defaultResId is shown when it cannot be had. */
    public void loadCardThumb(String path, String url, String key, ImageView view, ImageLoadListener listener,
                              boolean round, int[] size, String cacheName, int defaultResId, int type) {
        // A thumb is never turned: the angle handed to request is always 0.
        request(path, url, key, view, listener, size, 0, type, defaultResId, false);
    }

    /**
     * Only the in-memory entry goes. A file that decode downloaded into a path stays on disk, so
     * the next request decodes that file instead of downloading again.
     */
    public void clearCache(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void removeCache(String path) {
        clearCache(path);
    }

    public void release(String path) {
        clearCache(path);
    }

    private void request(String first, String second, String key, final ImageView view,
                         final ImageLoadListener listener, int[] size, int angle, int type,
                         final int defaultResId, boolean noCache) {
        String url = null;
        String path = null;
        for (String s : new String[]{first, second}) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.startsWith("http://") || s.startsWith("https://")) {
                url = s;
            } else if (path == null) {
                path = s;
            }
        }
        // The explicit key wins, then the path, then the URL. With none of these there is nothing
        // to load, and the request is answered at once with null.
        final String cacheKey = key != null ? key : path != null ? path : url;
        // The cache holds a source's bitmap as it is stored; a turned one is decoded each time.
        noCache |= angle % 360 != 0;
        // Tagging before any early return or queueing makes this the view's latest request, so
        // deliver drops any earlier request for the same view that is still in flight.
        if (view != null) {
            view.setTag(cacheKey);
        }
        // A rotated or noCache request skips the cache both here on reading and after decoding on
        // writing, through store.
        Bitmap cached = cacheKey == null || noCache ? null : cache.get(cacheKey);
        // Both a cache hit and a request with no source are delivered synchronously on the
        // caller's thread, not through the handler.
        if (cached != null || cacheKey == null) {
            deliver(cacheKey, cached, view, listener, defaultResId);
            return;
        }
        final String finalPath = path;
        final String finalUrl = url;
        // Without a size, the type's default bounds both sides, so type 2 fits 256x256. A
        // one-element size gives a square: {300} means 300x300.
        final int width = size != null && size.length > 0 ? size[0] : defaultSize(type);
        final int height = size != null && size.length > 1 ? size[1] : width;
        final int rotation = angle;
        final boolean store = !noCache;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. bitmap is null when no file or download could be
                // had or decoding fails, and the listener is still told.
                Bitmap bitmap = decode(finalPath, finalUrl, width, height, rotation);
                if (bitmap != null && store) {
                    cache.put(cacheKey, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(cacheKey, bitmap, view, listener, defaultResId);
                    }
                });
            }
        });
    }

    private void deliver(String cacheKey, Bitmap bitmap, ImageView view, ImageLoadListener listener, int defaultResId) {
        // A view reused for another request meanwhile keeps that one's image.
        if (view != null && !TextUtils.equals((String) view.getTag(), cacheKey)) {
            return;
        }
        // The default image is set only for a null bitmap. A loaded bitmap goes only to the
        // listener, which is left to show it.
        if (bitmap == null && defaultResId != 0 && view != null) {
            view.setImageResource(defaultResId);
        }
        if (listener != null) {
            listener.onImageLoaded(bitmap, view);
        }
    }

    static int defaultSize(int type) {
        // Any type other than 2 and 3, including 0 and 1, gets 1024.
        return type == 2 ? 256 : type == 3 ? 2048 : 1024;
    }

    /** The bitmap of the local file, else of the URL (saved to path when given); null if neither. */
    static Bitmap decode(String path, String url, int width, int height, int angle) {
        File file = path != null ? new File(path) : null;
        File temp = null;
        // A missing local file is fetched from the URL into that path, so the download also serves
        // later requests from disk. Without a path, the download goes to a temporary file that is
        // deleted once decoded or on failure.
        if ((file == null || !file.exists()) && url != null) {
            try {
                if (file == null) {
                    file = temp = File.createTempFile("img", null);
                    file.deleteOnExit();
                }
                download(url, file);
            } catch (Exception e) {
                if (temp != null) {
                    temp.delete();
                }
                // Any download failure, timeouts included, ends in null instead of an exception
                // escaping on the executor thread.
                return null;
            }
        }
        if (file == null || !file.exists()) {
            return null;
        }
        // The first pass reads only the dimensions, so the sample size is chosen before any pixels
        // are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the image halved once more would still cover both target sides.
        // Example: 4000x3000 against 1024x1024 passes at sample 1 (2000 and 1500) and stops at
        // sample 2 (1000 < 1024), so it decodes at 2000x1500. Unreadable bounds of -1 leave the
        // sample at 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (temp != null) {
            temp.delete();
        }
        // Taking angle % 360 means 360 or -360 skips the turn. createBitmap builds a new turned
        // bitmap, with filtering for smooth edges.
        if (bitmap != null && angle % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static void download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds to connect and 30 seconds between reads; hitting either limit throws up to
        // decode.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The bytes land in a .part file beside the target and are renamed into place only after
        // the whole body is read. An interrupted download therefore never leaves a partial target
        // that decode's exists check would take for a finished image.
        File part = new File(target.getAbsolutePath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        // renameTo reports failure by returning false rather than throwing. Turning that into an
        // IOException makes decode treat it as a failed download.
        if (!part.renameTo(target)) {
            throw new java.io.IOException("cannot save " + target);
        }
    }
}
