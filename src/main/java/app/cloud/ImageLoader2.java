/*
 * A single background worker loads images into ImageViews. loadPath, loadPathScaled and loadId tag
 * the view with the wanted path or id and answer at once from the LRU cache when they can.
 * Otherwise they push a LoadRequest onto a shared queue and wake the worker. The worker takes the
 * oldest request, decodes the file through BitmapUtils or fetches a MediaStore thumbnail, and
 * caches the result. It then posts a setter to the view or to the given Handler. Delivery is
 * checked against the view's tag both before posting and when the setter runs, so a view rebound
 * to another image ignores stale results.
 */
package app.cloud;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * Loads local image files and media thumbnails on a background thread and
 * keeps the loaded bitmaps in a memory cache.
 */
public class ImageLoader2 implements Runnable {

    /**
     * Set on the first getInstance call. Later calls return it and ignore their handler argument.
     */
    static ImageLoader2 instance;

    public interface BitmapCallback {
        public void onBitmapLoaded(Bitmap result, ImageView imageView);
    }

    /**
     * Type 0 loads a file path; type 1 loads a MediaStore thumbnail by id.
     */
    public static class LoadRequest {
        String path;
        BitmapCallback callback;
        ImageView view;
        long id;
        ContentResolver resolver;
        int minDimension;

        int pixelCount;
        int type;
        boolean useCache = true;

        public LoadRequest(String path, ImageView view, BitmapCallback callback, boolean useCache) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();

            // Taken from the screen: on a 1080x1920 display, minDimension is 1080 and pixelCount
            // is 2073600. These become the width and height arguments of
            // BitmapUtils.loadBitmapScaled.
            minDimension = Math.min(dm.widthPixels, dm.heightPixels);
            pixelCount = dm.widthPixels * dm.heightPixels;
            this.path = path;
            this.view = view;
            this.callback = callback;
            type = 0;
            this.useCache = useCache;
        }

        public LoadRequest(long id, ContentResolver resolver, ImageView view,
                BitmapCallback callback) {
            this.id = id;
            this.view = view;
            this.callback = callback;
            this.resolver = resolver;
            // Thumbnail requests leave minDimension and pixelCount at 0, because they are never
            // decoded from a file.
            type = 1;
            useCache = true;
        }

        @Override
        public boolean equals(Object o) {
            LoadRequest request = (LoadRequest) o;
            // Requests for the same view count as equal whatever they load. Otherwise path
            // requests compare paths and id requests compare ids.
            if (view.equals(request.view))
                return true;
            if (type == 0) {
                if (path.equals(request.path))
                    return true;
            }
            if (type == 1) {
                if (id == request.id)
                    return true;
            }

            return false;
        }
    }

    private LruCache<Object, Bitmap> memoryCache = null;

    private Handler callbackHandler;

    LinkedList<LoadRequest> requestQueue;

    /**
     * Adding a 19th pending request evicts the oldest one, whose callback is then never called.
     */
    int maxQueueSize = 18;

    Thread loaderThread;
    boolean running = true;

    private ImageLoader2(Handler handler) {

        // Capped so it fits the int that LruCache takes. The cache gets an eighth of the heap,
        // measured in bitmap bytes, for example 32 MB of a 256 MB heap.
        int maxM = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);

        memoryCache = new MemoryBitmapCache(this, maxM / 8);

        requestQueue = new LinkedList<LoadRequest>();

        loaderThread = new Thread(this, "ImageLocalLoader");
        loaderThread.start();

        // Null means results are posted to the view itself; otherwise they go through this
        // Handler.
        callbackHandler = handler;
    }

    public static ImageLoader2 getInstance(Handler handler) {
        if (instance == null) {
            instance = new ImageLoader2(handler);
        }

        return instance;
    }

    @Override
    public void run() {
        while (running) {
            LoadRequest request = null;
            synchronized (requestQueue) {
                int size = requestQueue.size();
                if (size > 0) {
                    // Requests are added at the front, so removeLast serves them oldest first.
                    request = requestQueue.removeLast();
                } else {
                    try {
                        requestQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    request = requestQueue.removeLast();
                }
            }

            Bitmap bmp = null;

            // Path bitmaps are cached under a String of the path and decode size and thumbnails
            // under the boxed id, so the two kinds never share keys.
            if (!request.useCache || request.type != 0) {
                bmp = null;
            } else {
                bmp = memoryCache.get(cacheKey(request));
            }

            // 如果cache中存在，直接使用
            if (request.type == 1) {
                bmp = memoryCache.get(request.id);
            }

            // On a cache miss, the image is loaded on this thread.
            if (bmp == null) {

                if (request.type == 0) {
                    bmp = BitmapUtils.loadBitmapScaled(
                            request.path, request.minDimension, request.pixelCount);
                } else if (request.type == 1) {
                    bmp = MediaStore.Images.Thumbnails.getThumbnail(request.resolver, request.id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
                if (bmp != null) {

                    // Path results loaded with useCache false are not stored in the cache.
                    if (!request.useCache || request.type != 0) {

                    } else {
                        memoryCache.put(cacheKey(request), bmp);

                    }
                    if (request.type == 1)
                        memoryCache.put(request.id, bmp);
                }
            }
            // A view tagged with a different path since this request was queued is skipped without
            // posting.
            if (request.type == 0) {
                ImageView view = request.view;
                if (view.getTag(view.getId()).equals(request.path)) {
                    // View.post runs the setter on the UI thread. The bitmap may be null when
                    // decoding failed, and the callback still receives it.
                    if (callbackHandler == null)
                        request.view.post(new PathBitmapSetter(this, request, bmp));
                    else
                        callbackHandler.post(new PathBitmapSetterPosted(this, request, bmp));

                }
            }
            if (request.type == 1) {
                ImageView view = request.view;
                if (view.getTag(view.getId()).equals(request.id)) {
                    if (callbackHandler == null)
                        request.view.post(new IdBitmapSetter(this, request, bmp));
                    else
                        callbackHandler.post(new IdBitmapSetterPosted(this, request, bmp));
                }
            }
        }

    }

    public void loadPath(String path, ImageView view, BitmapCallback callback, boolean useCache) {
        if (path == null) {
            return;
        }

        if (view == null)
            return;

        // The tag is set before the cache check, so an older request still queued for this view
        // fails its tag check at delivery.
        view.setTag(view.getId(), path);

        LoadRequest request = new LoadRequest(path, view, callback, useCache);
        if (useCache) {
            Bitmap bmp = memoryCache.get(cacheKey(request));

            if (bmp != null) {
                // A cache hit calls the callback at once on the calling thread.
                callback.onBitmapLoaded(bmp, view);
                return;
            }
        }
        synchronized (requestQueue) {
            requestQueue.addFirst(request);

            if (requestQueue.size() > maxQueueSize) {
                LoadRequest request_old = requestQueue.removeLast();
            }
            requestQueue.notify();

        }

    }

    public void loadPathScaled(String path, ImageView view, int targetWidth, int targetHeight,
            BitmapCallback callback, boolean useCache) {
        if (path == null) {
            return;
        }

        if (view == null)
            return;
        view.setTag(view.getId(), path);
        LoadRequest request = new LoadRequest(path, view, callback, useCache);
        // Only minDimension changes; the pixel budget stays the screen's. Targets of 200x300 give
        // minDimension 200, so the cache key differs from loadPath's for the same file.
        request.minDimension = Math.min(targetWidth, targetHeight);
        if (useCache) {
            Bitmap bmp = memoryCache.get(cacheKey(request));

            if (bmp != null) {
                callback.onBitmapLoaded(bmp, view);
                return;
            }
        }
        synchronized (requestQueue) {
            requestQueue.addFirst(request);

            if (requestQueue.size() > maxQueueSize) {
                LoadRequest request_old = requestQueue.removeLast();
            }
            requestQueue.notify();
        }

    }

    private static String cacheKey(LoadRequest request) {
        // For example "/a.jpg@1080x2073600", so the same file decoded for different sizes is
        // cached separately.
        return request.path + "@" + request.minDimension + "x" + request.pixelCount;
    }

    public Bitmap getCachedBitmap(long id) {

        return memoryCache.get(id);
    }

    public void loadId(long id, ContentResolver resolver, ImageView view, BitmapCallback callback) {
        // Zero and negative ids are ignored.
        if (id <= 0) {
            return;
        }

        if (view == null)
            return;
        view.setTag(view.getId(), id);

        Bitmap bmp = memoryCache.get(id);

        if (bmp != null) {
            callback.onBitmapLoaded(bmp, view);
            return;
        }
        LoadRequest request = new LoadRequest(id, resolver, view, callback);
        synchronized (requestQueue) {
            requestQueue.addFirst(request);

            if (requestQueue.size() > maxQueueSize) {
                LoadRequest request_old = requestQueue.removeLast();
            }
            requestQueue.notify();
        }

    }
}
