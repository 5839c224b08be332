/*
 * Loads bitmaps for views on one background thread. Each bitmap comes from an eight-entry memory
 * cache, from a file at the request's url path, or from a download into that file. loadImage tags
 * the view with the url, answers cache hits at once, and otherwise pushes a task to the front of a
 * shared queue and wakes the thread. run takes tasks from the front, loads each bitmap, and posts
 * an ImageCallbackTask through the handler or the view. The view's tag marks which request is
 * current, so a result is delivered only while its url is still the one set on that view.
 */
package com.pelrofen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.LruCache;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.scanner.ScanCallbacks;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;

public class ImageLoader2 extends ScanCallbacks implements Runnable {
    private static ImageLoader2 instance;
    /**
     * Holds at most 8 bitmaps keyed by url, because androidx LruCache counts each entry as 1
     * unless sizeOf is overridden.
     */
    private final LruCache<Object, Bitmap> memoryCache = new LruCache<>(8);
    private Handler handler = null;
    private Thread loaderThread = null;
    /**
     * Cap on pending tasks: when an add pushes the size past it, loadImage drops the oldest task,
     * and that request gets no callback.
     */
    private int maxQueueSize = 10;
    private boolean running = true;
    /**
     * Shared by callers of loadImage and the loader thread, and also the monitor for wait and
     * notify, so both sides lock on it.
     */
    private LinkedList<ImageLoadTask> taskQueue = null;

    /**
     * One queued request; its url serves as the cache key, the local file path and the tag value
     * checked before delivery.
     */
    public static class ImageLoadTask {
        OnScanListener callback;
        boolean cacheable = true;
        boolean localOnly;
        int reqSize = 0;
        int source = 0;
        String url;
        View view;

        public ImageLoadTask(String urlTemp, String showImageSrc, View viewTemp, boolean localOnlyTemp, int source, int reqSize, boolean cacheTemp, OnScanListener callbackTemp) {
            this.cacheable = cacheTemp;
            this.url = urlTemp;
            this.view = viewTemp;
            this.callback = callbackTemp;
            this.localOnly = localOnlyTemp;
            this.source = source;
            this.reqSize = reqSize;
        }

        /**
         * Two tasks count as equal if they share the view or the url, even when the other field
         * differs.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ImageLoadTask) {
                ImageLoadTask task = (ImageLoadTask) o;
                if (this.view.equals(task.view)) {
                    return true;
                }
                if (this.url.equals(task.url)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The thread starts at once and blocks on the empty queue until the first loadImage call.
     */
    private ImageLoader2(Handler handler) {
        this.taskQueue = new LinkedList<>();
        this.loaderThread = new Thread(this, "ImageDownLoader");
        this.loaderThread.start();
        this.handler = handler;
    }

    /**
     * The first call builds the loader and keeps its handler; every later call returns that same
     * instance and its handler argument has no effect.
     */
    public static ImageLoader2 getInstance(Handler handler) {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2(handler);
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        while (this.running) {
            ImageLoadTask holder;
            synchronized (this.taskQueue) {
                // Blocks until loadImage adds a task and calls notify.
                if (this.taskQueue.size() <= 0) {
                    try {
                        this.taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                holder = this.taskQueue.removeFirst();
            }
            // The url is used as a local file path: an existing file is decoded directly, and a
            // missing one is created and filled first.
            File file = new File(holder.url);
            Bitmap bitmap = this.memoryCache.get(holder.url);
            // Status passed to the listener: it stays -1 unless a failure below sets the TianShu
            // error code or -2, and the cache-hit path in loadImage also passes -1.
            int answer = -1;
            if (bitmap == null) {
                if (file.exists()) {
                    // Only source 0 tasks that are not local-only use the plain loadBitmap
                    // overload; every other task decodes with a fresh BitmapFactory.Options.
                    bitmap = (holder.source == 0 && !holder.localOnly) ? Util.loadBitmap(holder.url, holder.reqSize) : Util.loadBitmap(holder.url, new BitmapFactory.Options(), holder.reqSize);
                } else {
                    try {
                        String fileKey = Util.getFileName(holder.url);
                        // Opening the stream creates the file with zero length, so a task that
                        // downloads nothing leaves an empty file until the check further down
                        // removes it.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            if (holder.source == 0 && !holder.localOnly) {
                                TianShuAPI.downloadResizedImage(fileKey, outputStream);
                            }
                        } finally {
                            outputStream.close();
                        }
                        if (holder.source == 0 && !holder.localOnly) {
                            bitmap = Util.loadBitmap(holder.url, holder.reqSize);
                        } else {
                            bitmap = Util.loadBitmap(holder.url, new BitmapFactory.Options(), holder.reqSize);
                        }
                        // An empty file left by a failed download is removed
                        if (bitmap == null && file.exists()) {
                            FileInputStream inputStream = new FileInputStream(file);
                            if (inputStream.read() == -1) {
                                file.delete();
                            }
                            inputStream.close();
                        }
                    } catch (TianShuException e2) {
                        answer = e2.getErrorCode();
                        e2.printStackTrace();
                        // On any failure the possibly partial file is deleted, so the next request
                        // for this url goes through the download path again.
                        file.delete();
                    } catch (Exception e22) {
                        e22.printStackTrace();
                        file.delete();
                        answer = -2;
                    }
                }
                // Null results and non-cacheable tasks stay out of the cache and are loaded again
                // on the next request.
                if (bitmap != null && holder.cacheable) {
                    this.memoryCache.put(holder.url, bitmap);
                }
            }
            // Re-reads the view's tag: if loadImage has since set a different url on this view,
            // this result is discarded here.
            if (holder.view.getTag(holder.view.getId()).equals(holder.url) && this.running) {
                Handler handler = this.handler;
                if (handler == null) {
                    // With no handler the result is posted to the view's own queue, and continue
                    // skips the handler post below.
                    holder.view.post(new ImageCallbackTask(this, holder, bitmap, answer));
                    continue;
                }
                handler.post(new ImageCallbackTask(this, holder, bitmap, answer));
            }
        }
    }

    public void loadImage(String url, String shareImgSrc, View view, boolean localOnly, int source, int reqSize, boolean cacheable, OnScanListener callback) {
        // An empty url or a null view is ignored and the listener is never called.
        if (!TextUtils.isEmpty(url) && view != null) {
            // Marks this url as the view's current request, so earlier queued or running loads for
            // the same view fail the tag check.
            view.setTag(view.getId(), url);
            Bitmap bitmap = this.memoryCache.get(url);
            if (bitmap != null) {
                // A cache hit calls the listener synchronously on the caller's thread, with no
                // queue and no post.
                callback.onScanResult(bitmap, view, -1);
                return;
            }
            synchronized (this.taskQueue) {
                // New tasks go to the front, so the newest request is served first; for example,
                // with 10 tasks queued an eleventh makes the size 11 and removeLast drops the
                // oldest.
                this.taskQueue.addFirst(new ImageLoadTask(url, shareImgSrc, view, localOnly, source, reqSize, cacheable, callback));
                if (this.taskQueue.size() > this.maxQueueSize) {
                    this.taskQueue.removeLast();
                }
                // Wakes the loader thread if it is waiting on an empty queue.
                this.taskQueue.notify();
            }
        }
    }
}
