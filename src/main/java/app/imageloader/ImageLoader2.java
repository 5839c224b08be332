package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The request queue of the image loader: requests built with newRequest are grouped by cache key,
 * loaded by background dispatchers from the memory cache, the disk cache or their source, and
 * delivered on the main thread.
 */
public class ImageLoader2 {

    static final Decoder<Bitmap> bitmapDecoder = new Decoder<Bitmap>() {
        @Override
        public Bitmap decode(byte[] data) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    };

    static final Decoder<JSONObject> jsonDecoder = new Decoder<JSONObject>() {
        @Override
        public JSONObject decode(byte[] data) throws Exception {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        }
    };

    /** What a delivered request left in the cache: its key, tag and id. */
    static class CacheRecord {
        final String key;
        final String tag;
        final int requestId;

        CacheRecord(String key, String tag, int requestId) {
            this.key = key;
            this.tag = tag;
            this.requestId = requestId;
        }
    }

    private static final int DISPATCHERS = 3;
    private static ImageLoader2 instance;

    final HashMap<String, CacheRecord> recordsByKey = new HashMap<>();
    private final RequestTracker tracker;

    private ImageLoader2(File diskDir) {
        tracker = new RequestTracker(this);
        ResponseDelivery delivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
        CacheStore memoryCache = CacheStore.memory((int) (Runtime.getRuntime().maxMemory() / 8));
        CacheStore diskCache = CacheStore.disk(diskDir);
        for (int i = 0; i < DISPATCHERS; i++) {
            new NetworkDispatcher(tracker.getNetworkQueue(), delivery, memoryCache, diskCache, tracker).start();
        }
    }

    /** Starts the loader with its disk cache under the app's cache folder. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageLoader2(new File(context.getCacheDir(), "imageloader"));
        }
    }

    /** The loader; without init it caches in memory only. */
    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2(null);
        }
        return instance;
    }

    public static <T> RequestBuilder<T> newRequest() {
        return new RequestBuilder<T>(getInstance());
    }

    void enqueue(Request<?> request) {
        tracker.enqueue(request);
    }
}
