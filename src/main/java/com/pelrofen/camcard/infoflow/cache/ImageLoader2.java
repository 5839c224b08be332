/*
 * Turns a request for a local file or a url into a bitmap handed to a callback. load answers at
 * once from a memory cache; otherwise it queues a job. Each loader has one worker thread, which
 * takes jobs oldest first. For each job it decodes the local file, or else the url's cached file,
 * downloading that file when it is missing or empty, and posts the result to the handler or, with
 * no handler, to the view. The view's tag, keyed by its id, holds its latest request, so a result
 * for a view that has since been asked for something else is dropped.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.tianshu.TianShuAPI;

import java.io.File;
import java.util.LinkedList;

/**
 * Loads images from local paths or URLs on a background thread, backed by a memory cache
 * and on-disk cache directories.
 */
public class ImageLoader2 implements Runnable {
    /**
     * Downloads kept across runs go here; clearCache leaves this folder alone.
     */
    public static final String CACHE_DIR = Const.basePath + ".catcheImage/";
    /**
     * Downloads for tmpCache jobs go here; clearCache deletes the files in it.
     */
    public static final String TMP_CACHE_DIR = Const.basePath + ".tmpCatcheImage/";
    public static final String IMAGE_DIR = CACHE_DIR;
    /**
     * Caps both the pending-job queue and the memory cache; this LruCache counts entries, not
     * bytes, so it holds up to 12 bitmaps.
     */
    int maxQueueSize = 12;
    /**
     * Keyed by a job's tag: its local path when it has one, else its url.
     */
    private final androidx.collection.LruCache<Object, Bitmap> memoryCache = new androidx.collection.LruCache<Object, Bitmap>(maxQueueSize);
    /**
     * Shared loader made lazily by getInstance; release compares against it to decide whether the
     * worker keeps running.
     */
    static ImageLoader2 instance;
    /**
     * Set to false only by release on a loader other than the shared one; the worker checks it
     * after each wait and between jobs.
     */
    boolean running = true;
    /**
     * Guarded by its own monitor; load and release change it under that lock and notify the worker
     * waiting on it.
     */
    LinkedList<ImageJob> queue = new LinkedList<ImageJob>();
    Thread thread = new Thread(this, "ImageLocalLoader");
    /**
     * When null, results are posted through the job's view instead.
     */
    private Handler handler;

    /**
     * One request; when the local decode fails and the url has a cache path, the worker overwrites
     * localPath with that path, which is what the callback then receives.
     */
    public static class ImageJob {
        String url;
        ImageView view;
        AvatarLoadCallback callback;
        boolean tmpCache = false;
        String localPath = null;
        int sampleSize = 0;
        String cacheName = null;

        public ImageJob(String url, String cacheName, ImageView view, AvatarLoadCallback callback,
                        boolean tmpCache, int sampleSize, String localPath) {
            this.url = url;
            this.view = view;
            this.callback = callback;
            this.tmpCache = tmpCache;
            this.sampleSize = sampleSize;
            this.cacheName = cacheName;
            this.localPath = localPath;
        }
    }

    /**
     * The shorter forms default tmpCache to false, sampleSize to 0 and localPath to null.
     */
    public void load(String url, String cacheName
            , ImageView view, final AvatarLoadCallback callback) {
        load(url, cacheName, view, false, callback);
    }

    public void load(String url, String cacheName
            , ImageView view, boolean tmpCache, final AvatarLoadCallback callback) {
        load(url, cacheName, view, tmpCache, callback, 0);
    }

    public void load(String url, String cacheName
            , ImageView view, boolean tmpCache, final AvatarLoadCallback callback, int sampleSize) {
        load(url, null, cacheName, view, tmpCache, callback, sampleSize);
    }

    /**
     * @param cacheName if not empty, the loaded image file is also copied under this name
     *                  into {@link Const#AVATAR_DIR}
     * @param tmpCache  whether downloaded files go to {@link #TMP_CACHE_DIR} instead of {@link #CACHE_DIR}
     */
    public void load(final String url, final String localPath, final String cacheName
            , final ImageView view, final boolean tmpCache, final AvatarLoadCallback callback, int sampleSize) {

        // A request needs a url or a local path, and a view to tag; otherwise it returns and the
        // callback is never called.
        if ((TextUtils.isEmpty(url) && TextUtils.isEmpty(localPath)) || view == null) {
            return;
        }

        final String tag = TextUtils.isEmpty(localPath) ? url : localPath;
        view.setTag(view.getId(), tag);
        final Bitmap bitmap = memoryCache.get(tag);
        if (bitmap != null) {
            // On a hit the callback runs right here on the caller's thread; with no local path the
            // reported path is the file the url maps to, whether or not that file exists.
            String cachePath = localPath == null ? getCachePath(url, tmpCache) : localPath;
            callback.onLoaded(bitmap, view, cachePath);
        } else {
            ImageJob job = new ImageJob(url, cacheName, view, callback, tmpCache, sampleSize, localPath);
            synchronized (queue) {
                if (queue.contains(job)) {
                    queue.notify();
                } else // Image has not been requested, add it to the head of the queue
                {
                    // New jobs go to the head and the worker takes from the tail, so jobs run
                    // oldest first; when a 13th job is queued, the oldest waiting one is dropped
                    // and its callback never runs.
                    queue.addFirst(job);
                    if (queue.size() > maxQueueSize) {
                        queue.removeLast();
                    }
                    queue.notify();
                }
            }
        }
    }

    /**
     * Makes both cache folders on every call; a non-null handler replaces the shared loader's, so
     * results go to the most recent caller's handler.
     */
    public static ImageLoader2 getInstance(Handler handler) {
        File f = new File(CACHE_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(TMP_CACHE_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (instance == null) {
            instance = new ImageLoader2(handler);
        } else if (handler != null) {
            instance.handler = handler;
        }
        return instance;
    }

    /**
     * A loader with a worker thread of its own, for a screen that releases it when it closes; the
     * cache folders are made as for the shared one.
     */
    public static ImageLoader2 newInstance(Handler handler) {
        new File(CACHE_DIR).mkdirs();
        new File(TMP_CACHE_DIR).mkdirs();
        return new ImageLoader2(handler);
    }

    /**
     * Drops the pending jobs and ends the worker thread after the job it is on; the shared loader
     * (getInstance), which other screens go on using, keeps its thread.
     */
    public void release() {
        synchronized (queue) {
            // The shared loader keeps running true, so its worker wakes, finds the queue empty and
            // waits again; any other loader's worker sees false and returns.
            running = this == instance;
            queue.clear();
            queue.notify();
        }
    }

    private ImageLoader2(Handler handler) {
        thread.start();
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running) {
            ImageJob job;
            synchronized (queue) {
                // Waits under the queue lock until load or release notifies; an interrupt is only
                // logged and the wait resumes.
                while (running && queue.size() <= 0) // If there are no more urls to check for images, put thread on wait state
                {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when release stopped this loader while the worker was waiting.
                if (!running) {
                    return;
                }
                job = queue.removeLast();  // Take the oldest queued job
            }

            final String tag;
            if (TextUtils.isEmpty(job.localPath) == false) {
                tag = job.localPath;
            } else {
                tag = job.url;
            }
            // Checked again because an earlier job for the same tag may have cached the bitmap
            // after load queued this one.
            Bitmap bitmap = memoryCache.get(tag);
            if (bitmap == null) {
                // The local path is tried first; the url is used only when that decode gives null.
                if (TextUtils.isEmpty(job.localPath) == false) {
                    bitmap = ChatMediaUtils.loadBitmapWithRotation(job.localPath, (BitmapFactory.Options) null, job.sampleSize);
                }

                if (bitmap == null) {
                    if (!TextUtils.isEmpty(job.url)) {
                        String cacheName = getCachePath(job.url, job.tmpCache);
                        if (!TextUtils.isEmpty(cacheName)) {
                            File cacheFile = new File(cacheName);
                            // From here the callback gets the cache file's path rather than the
                            // caller's local path.
                            job.localPath = cacheFile.getAbsolutePath();
                            // A missing or zero-length file counts as not cached, so an earlier
                            // empty write leads to a fresh download.
                            if (!cacheFile.exists() || cacheFile.length() <= 0) {
                                boolean downloaded = false;

                                ChatMediaUtils.logDebug("ImageURLLoader", "loadImage network url=" + job.url);
                                downloaded = DownloadUtil.saveUrlToFile(job.url, cacheFile.getAbsolutePath());
                                if (downloaded) {
                                    bitmap = ChatMediaUtils.loadBitmapWithRotation(cacheFile.getAbsolutePath(), (BitmapFactory.Options) null, job.sampleSize);
                                    // A download that does not decode is deleted, so the next
                                    // request downloads it again instead of reading a bad file.
                                    if (bitmap == null) {
                                        cacheFile.delete();
                                    }
                                } else {
                                    cacheFile.delete();
                                }
                            } else {

                                ChatMediaUtils.logDebug("ImageURLLoader", "loadImage local");
                                bitmap = ChatMediaUtils.loadBitmapWithRotation(cacheFile.getAbsolutePath(), (BitmapFactory.Options) null, job.sampleSize);
                            }
                        }
                        // After the url branch the avatar copy is overwritten; after a successful
                        // local decode below it is made only if absent.
                        copyToCache(job.localPath, job.cacheName, true);
                    }
                } else {
                    copyToCache(job.localPath, job.cacheName, false);
                }

                // Null results are not cached, so a failed image is retried on the next request;
                // the callback still receives the null.
                if (bitmap != null) {
                    memoryCache.put(tag, bitmap);
                }
            }
            ChatMediaUtils.logDebug("ImageURLLoader", "job url is: " + job.url);
            final String currentUrl = tag;
            final Bitmap resultBmp = bitmap;
            ImageView tagView = job.view;
            Object resultUrl = tagView.getTag(tagView.getId());
            // Skips the post when the view was retagged while this job ran; the posted runnable
            // checks the tag again when it runs.
            if (resultUrl.equals(tag)) {
                ChatMediaUtils.logDebug("ImageURLLoader", "XXXXXX job tag equals url...");
                if (handler == null) {
                    job.view.post(new ViewPostRunnable(this, job, currentUrl, resultBmp));
                } else {
                    handler.post(new HandlerPostRunnable(this, job, currentUrl, resultBmp));
                }
            } else {
                ChatMediaUtils.logDebug("ImageURLLoader", "XXXXXX job tag not equals url...");
            }
        }
    }

    /**
     * Receives the bitmap (null on failure), the view and the file path it came from; runs on the
     * handler's or view's thread, or on the caller's thread for a memory hit.
     */
    public interface AvatarLoadCallback {
        public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath);

    }

    /** Hears whether a picture came into its view. */
    public interface LoadImageListener2 {
        void onImageLoaded(String url, ImageView view, boolean succeed);
    }

    /** Loads a picture into the view and tells the listener whether it came. */
    public void loadImage(String url, String cacheName, ImageView view, boolean tmpCache,
                          LoadImageListener2 listener) {
        loadRotatedImage(url, cacheName, view, tmpCache, listener, 0);
    }

    /** The same for a picture shown turned by angle degrees (a card photo's stored turn). */
    public void loadRotatedImage(final String url, String cacheName, ImageView view, boolean tmpCache,
                                 final LoadImageListener2 listener, final int angle) {
        load(url, cacheName, view, tmpCache, new AvatarLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath) {
                if (bitmap != null) {
                    // For example, 90 or 450 rotates by 90 degrees, while 0, 360 or -360 leave the
                    // bitmap as is; the rotated copy is not cached, so it is rebuilt on every
                    // load.
                    if (angle % 360 != 0) {
                        android.graphics.Matrix matrix = new android.graphics.Matrix();
                        matrix.postRotate(angle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    imageView.setImageBitmap(bitmap);
                }
                // succeed is false whenever the bitmap is null, and the view then keeps its
                // current image.
                listener.onImageLoaded(url, imageView, bitmap != null);
            }
        });
    }

    /**
     * The key is the tag used by load: the local path, or the url when there is none.
     */
    public void removeFromCache(Object key) {
        if (key != null) {
            memoryCache.remove(key);
        }
    }

    /**
     * Copies the loaded file, whose path arrives as url, to Const.AVATAR_DIR plus cacheName; over
     * replaces an existing copy, otherwise an existing one is kept. Nothing happens when the path
     * is null or cacheName is empty.
     */
    private void copyToCache(String url, String cacheName, boolean over) {
        if (url == null) {
            return;
        }
        File cacheFile = null;
        if (!TextUtils.isEmpty(cacheName)) {
            cacheFile = new File(Const.AVATAR_DIR + cacheName);
        }
        if (cacheFile != null && (over || !cacheFile.exists())) {
            // A file is not copied onto itself, but AvatarLoader's memory entry for that path is
            // still dropped so it rereads the file.
            if (TextUtils.equals(url, cacheFile.getAbsolutePath()) == false) {
                ChatMediaUtils.copyFileSafely(url, cacheFile.getAbsolutePath());
            }
            AvatarLoader.getInstance(null).removeFromCache(cacheFile.getAbsolutePath());
        }
    }

    private String getCachePath(String url, boolean tmpCache) {
        int slashIndex = url.lastIndexOf("/");
        String name = slashIndex > 0 ? url.substring(slashIndex) : url;
        if (!url.startsWith("file://")) {
            name = TianShuAPI.md5Hex16(url);
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String dir = CACHE_DIR;
        if (tmpCache) {
            dir = TMP_CACHE_DIR;
        }
        String cachePath = new File(dir, name).getAbsolutePath();
        return cachePath;
    }

    /**
     * Drops pending jobs, empties the memory cache and deletes the temporary cache files.
     */
    public void clearCache() {
        // A job the worker has already taken still finishes and can put its bitmap back into the
        // memory cache after this.
        synchronized (queue) {
            queue.clear();
            memoryCache.evictAll();
        }
        File[] fileList = new File(ImageLoader2.TMP_CACHE_DIR).listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
