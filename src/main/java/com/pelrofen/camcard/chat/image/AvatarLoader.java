/*
 * Loads avatar bitmaps from file paths on one background thread and hands them to a callback on
 * the UI side. loadAvatar answers at once for empty, unusable or cached paths; otherwise it tags
 * the view with the path and queues a request. run takes requests, fills the shared LRU cache, and
 * posts the result through the Handler or View.post. The view tag, keyed by the view's id, is the
 * shared state that lets the worker and the posted runnables drop a result for a view that has
 * since been bound to another path.
 */
package com.pelrofen.camcard.chat.image;


import androidx.collection.LruCache;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.cloud.BitmapUtils;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;

import java.io.File;
import java.util.LinkedList;

public class AvatarLoader implements Runnable {
    static AvatarLoader instance = null;
    
    /**
     * The budget is 8192 units and BitmapSizer counts each bitmap in kilobytes, so the cache holds
     * about 8 MB of pixels; keys are file paths.
     */
    private final LruCache<Object, Bitmap> memoryCache =
            new BitmapSizer(this, 32 * 256);
    
    /**
     * Guarded by its own monitor. loadAvatar adds at the front and trims the back past ten, and
     * run takes from the back, so the oldest pending request is served first and is also the first
     * to be dropped.
     */
    private LinkedList<LoadRequest> requestQueue = new LinkedList<LoadRequest>();
    private Thread loaderThread = null;
    boolean running = true;
    
    private Handler handler = null;
    
    public static class LoadRequest {
        String url;
        View view;
        LoadCallback callback;
        String cardId;
        String personId;
        String deviceId;
        
        public LoadRequest(String url, View imageView, String mCardID, String mPersonId, String mDeviceId, LoadCallback callback) {
            this.url = url;
            this.view = imageView;
            this.cardId = mCardID;
            this.personId = mPersonId;
            this.deviceId = mDeviceId;
            this.callback = callback;
        }
        
        /**
         * Two requests match when they target the same view or, failing that, the same path.
         */
        @Override
        public boolean equals(Object o) {
            LoadRequest request = (LoadRequest)o;
            boolean isViewEqual = view.equals(request.view);
            if (isViewEqual) {
                return true;
            }
            
            return url.equals(request.url);
        }
        
    }
    
    private AvatarLoader (Handler hd) {
        loaderThread = new Thread(this, "AvatarLoader");
        loaderThread.start();
        
        this.handler = hd;
    }
    
    /**
     * Creates the loader and starts its thread on the first call. Later calls only fill in the
     * handler if none is set, so the first non-null handler stays.
     */
    public static AvatarLoader getInstance(Handler hd) {
        if (instance == null) {
            instance = new AvatarLoader(hd);
        }
        
        if (instance.handler == null) {
            instance.handler = hd;
        }
        
        return instance;
    }

    @Override
    public void run() {
        LoadRequest request = null;
        while (running) {
            synchronized (requestQueue) {
                // The worker sleeps while the queue is empty; the notify in loadAvatar wakes it.
                if (requestQueue.size() <= 0) {
                    try {
                        requestQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                request = requestQueue.removeLast();
            }
            
            Bitmap bitmap = null;
            bitmap = memoryCache.get(request.url);
            
            // On a cache miss, a missing file first goes through BlockedIMApi.uploadFile with the
            // request's ids. A failure there is only logged, and decoding is tried either way. A
            // null bitmap is not cached but is still delivered.
            if (bitmap == null) {
                File avatorFile = new File(request.url);
                if (!avatorFile.exists()) {
                    try {
                        BlockedIMApi.uploadFile(request.cardId, request.deviceId, request.personId, request.url);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                
                if (request.url != null) {
                    bitmap = BitmapUtils.loadBitmapScaled(request.url, 180, 180 * 180);
                }
                if (bitmap != null) {
                    memoryCache.put(request.url, bitmap);
                }
            }
            
            // Skips delivery when the view's tag no longer holds this path, for example a list row
            // rebound to another avatar while this one was decoding.
            boolean isValid = TextUtils.equals((String)(request.view.getTag(request.view.getId())), request.url);
            
            if (isValid) {
                // Without a handler the view's own queue is used. Both runnables check the tag
                // again when they run, because the view can be rebound after posting.
                if (handler == null) {
                    request.view.post(new ViewPostRunnable(this, request, bitmap));
                } else {
                    handler.post(new HandlerPostRunnable(this, request, bitmap));
                }
            }
        }
    }
    
    /**
     * Entries are keyed by file path, so only an argument equal to a cached path removes anything.
     */
    public void removeFromCache(Object peerId) {
        if (peerId != null) {
            memoryCache.remove(peerId);
        }
    }
    
    /**
     * Passes no ids, so a path whose file is missing reports null at once instead of being queued.
     */
    public void displayAvatar(String fileName, View imageView,
            LoadCallback callback) {
        loadAvatar(fileName, imageView, null, null, null, callback);
    }
    
    /**
     * callback must be non-null whenever view is; a null view returns without any callback. It
     * reports null right away for an empty path, for a missing file without a card or device id,
     * and for an existing empty file.
     */
    public void loadAvatar(String fileName, View view,
            String mCardID, String mPersonId, String mDeviceId,
            LoadCallback callback) {
        if (view == null) {
            return;
        }
        
        if (TextUtils.isEmpty(fileName)) {
            callback.onLoaded(null, view);
            return;
        }
        
        File avatorFile = new File(fileName);
        if (!avatorFile.exists()
                && (TextUtils.isEmpty(mCardID) || TextUtils.isEmpty(mDeviceId))) {
            callback.onLoaded(null, view);
            return;
        }
        if (avatorFile.exists() && avatorFile.length() <= 0) {
            callback.onLoaded(null, view);
            return;
        }
        
        // Tagging before the cache check makes any request still pending for this view's previous
        // path fail its tag check.
        view.setTag(view.getId(), fileName);
        
        Bitmap bitmap = memoryCache.get(fileName);
        
        // A cache hit is delivered synchronously on the calling thread.
        if (bitmap != null) {
            callback.onLoaded(bitmap, view);
            return;
        }
        
        LoadRequest request = new LoadRequest(fileName, view, mCardID, mPersonId, mDeviceId, callback);
        
        synchronized (requestQueue) {
            requestQueue.addFirst(request);
            // Example: with ten requests queued, the eleventh addFirst makes eleven and the oldest
            // request is discarded without a callback.
            if (requestQueue.size() > 10) {
                requestQueue.removeLast();
            }
            requestQueue.notify(); // wake up thread;
        }
    }
    
    public static interface LoadCallback {
        void onLoaded(Bitmap bitmap, View imageView);
    }
}
