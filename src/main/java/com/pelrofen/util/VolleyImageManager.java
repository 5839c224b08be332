/*
 * Keeps one process-wide Volley request queue and ImageLoader, backed by BitmapCache, and loads
 * image URLs into ImageViews.
 */
package com.pelrofen.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import app.cloud.BitmapCache;

public class VolleyImageManager {
    private RequestQueue requestQueue = null;
    private ImageLoader imageLoader = null;

    private static VolleyImageManager instance = null;

    /**
     * The queue is built from the application context, so the singleton keeps no reference to a
     * passed Activity.
     */
    private VolleyImageManager(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        this.requestQueue = requestQueue;
        BitmapCache cache = BitmapCache.getInstance(context);
        imageLoader = new ImageLoader(this.requestQueue, cache);
    }

    /**
     * Only the first caller's context is used to build the shared instance; later contexts are
     * ignored.
     */
    public static VolleyImageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleyImageManager.class) {
                if (instance == null) {
                    instance = new VolleyImageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Volley's listener shows defaultImageResId while loading and errorImageResId if the request
     * fails.
     */
    public void loadImage(ImageView imageView, String imageUrl, int defaultImageResId, int errorImageResId) {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
        imageLoader.get(imageUrl, listener);
    }
}
