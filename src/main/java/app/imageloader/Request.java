/*
 * Describes one load: where its data comes from, how its cache key is formed, which cache and load
 * policies apply, how raw bytes are decoded, and how a result reaches its target. Attaching a view
 * or target picks a decoder, shows any placeholder and passes the request to the loader, where it
 * is grouped into a batch. The dispatcher then calls the policy checks, the disk decode and the
 * network read on the batch, and deliverResponse runs for each child when a response is posted
 * back.
 */
package app.imageloader;

import logging.AppLog;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * Source codes that the dispatcher passes to describe where a delivered entry came from.
 */
interface ServeFrom {
    int FROM_CACHE = 1;
    int FROM_NET = 2;
}

// A load request for a result of type T.
public class Request<T> implements Comparable{
    /**
     * Cache policy bits: 1 is memory, 2 is disk and 3 is both.
     */
    final static int CACHE_DISK_ONLY = 2;
    final static int CACHE_MEMORY_ONLY = 1;
    final static int CACHE_MEMORY_AND_DISK = 3;

    /**
     * Load policy values; the checks below compare them by equality, not as bit masks.
     */
    final static int LOAD_MEMORY_ONLY = 256;
    final static int LOAD_MEMORY_AND_DISK = 257;
    final static int LOAD_MEMORY_AND_NETWORK_DISK = 273;

    protected ImageLoader2 queue;
    private int requestId = 0;
    private boolean canceled;
    private boolean finished;
    private int cachePolicy = Request.CACHE_MEMORY_AND_DISK;
    private int loadPolicy = Request.LOAD_MEMORY_AND_DISK;
    int order = -1;
    boolean skipStore = false;
    boolean noCache;
    int errorId;
    int placeholderId;
    Target target;
    private Decoder<T> decoder;
    private long expireTime = 0;
    Task source;
    String url;
    String cacheKey;
    String cacheTag = null;
    /**
     * When set, each delivery records the key, tag and id in the loader's recordsByKey.
     */
    boolean shouldCache = false;


    public Request(ImageLoader2 q, int id) {
        queue = q;
        this.requestId = id;
    }

    public void setCachePolicy(int skip) {
        cachePolicy = skip;
    }

    public void setLoadPolicy(int skip) {
        loadPolicy = skip;
    }

    // Custom cache load hook; the default loads nothing.
    public CacheStore.CacheEntry loadCustomCache(){
        AppLog.log("Request","customLoad1 "+null);
        return null;
    }

    // Custom network load hook; the default loads nothing.
    public CacheStore.CacheEntry loadCustomNetwork(){
        AppLog.log("Request","customLoad2 "+null);
        return null;
    }

    protected boolean useMemoryCache() {
        return false;
    }

    /**
     * Key priority is a non-empty cacheKey, then the source's name, then the url; requests that
     * share a key are merged into one batch.
     */
    protected String getCacheKey() {
        if (!TextUtils.isEmpty(cacheKey)) {
            return cacheKey;
        }

        if (source != null) {
            return source.name();
        }

        return url;
    }

    public long getExpireTime() {
        return expireTime;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    public int getId() {
        return requestId;
    }

    /**
     * Lets the source write the whole payload into memory, then decodes it and keeps both the
     * decoded data and the raw bytes. An empty payload or any exception gives null, which the
     * dispatcher treats as a failed load.
     */
    protected CacheStore.CacheEntry readNetworkEntry() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            source.write(baos);
            byte[] data = baos.toByteArray();
            int dataSize = baos.size();
            if (data.length == 0) {
                return null;
            }
            T result = decoder.decode(data);
            CacheStore.CacheEntry ret = new CacheStore.CacheEntry(result, data, dataSize);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * True when the network must be asked even after a cache hit.
     */
    protected boolean isNetworkPolicy() {
        return loadPolicy == LOAD_MEMORY_AND_NETWORK_DISK || loadPolicy == 1;
    }

    /**
     * Disk storage needs the disk bit in the cache policy and needs skipStore to be unset.
     */
    protected boolean canStore() {
        if (skipStore) {
            return false;
        }
        if (cachePolicy == CACHE_DISK_ONLY || cachePolicy == CACHE_MEMORY_AND_DISK) {
            return true;
        }
        return false;
    }

    protected boolean shouldWriteCache() {
        return cachePolicy == CACHE_MEMORY_ONLY || cachePolicy == CACHE_MEMORY_AND_DISK;
    }

    /**
     * Of the named policies, only LOAD_MEMORY_ONLY blocks a network load after a cache miss.
     */
    protected boolean allowsNetworkLoad() {
        return loadPolicy == LOAD_MEMORY_AND_NETWORK_DISK || loadPolicy == 1 || loadPolicy == LOAD_MEMORY_AND_DISK;
    }

    @Override
    public String toString() {
        return AppUtils.newBuilderOf("Request{").append(requestId).append(",cancel=").append(canceled).append(",finish=").append(finished)
                .append(",target=").append(target).append('}').toString();
    }
    public boolean isCustomRequest(){
        return false;
    }


    @SuppressWarnings("unchecked")
    protected void attachTarget(Target target) {
        // The placeholder is shown before the request is queued, so it appears while the load is
        // pending.
        if (placeholderId != 0) {
            target.showPlaceholder(placeholderId);
        }

        this.target = target;

        // Without an explicit decoder, one is picked from the target's second type argument; types
        // other than Bitmap and JSONObject leave it null, and a later decode then fails into a
        // null entry.
        if (this.decoder == null) {
            Class<Bitmap> resultType = Bitmap.class;
            Type type = target.getResultType();
            if (resultType.equals(type)) {
                decoder = (Decoder<T>) ImageLoader2.bitmapDecoder;
            } else if (JSONObject.class.equals(type)) {
                decoder = (Decoder<T>) ImageLoader2.jsonDecoder;
            }
        }

        queue.enqueue(this);
    }

    protected boolean allowsDiskLoad() {
        return loadPolicy == Request.LOAD_MEMORY_AND_DISK || loadPolicy == Request.LOAD_MEMORY_AND_NETWORK_DISK || loadPolicy == Request.LOAD_MEMORY_ONLY;
    }

    @SuppressWarnings("unchecked")
    protected void attachView(ImageView target) {
        // An existing target is kept, so a target set earlier wins over the view.
        if (this.target == null) {
            this.target = new ImageViewTarget(target);
        }
        if (placeholderId != 0) {
            this.target.showPlaceholder(placeholderId);
        }
        if (decoder == null) {
            decoder = (Decoder<T>) ImageLoader2.bitmapDecoder;
        }
        queue.enqueue(this);
    }

    /**
     * Runs on whatever thread the delivery handler posts to. Canceled requests ignore responses,
     * and the error placeholder is shown only when both the response error and errorId are
     * non-zero.
     */
    protected void deliverResponse(Response<T> response) {

        // Deliver a normal response or error, depending.
        if (isCanceled()) {
            return;
        }
        AppLog.log("Request",AppUtils.newBuilderOf("deliverResponse in ui ").append(getCacheKey()).toString());
        if (response.error != 0 && errorId != 0) {
            target.showPlaceholder(errorId);
        } else {
            target.onResult(target.target, response.result,response.requestId);
        }

        // A final delivery clears the request tag from the target view.
        if (response.intermediate) {
            this.target.setRequestTag(null);
        }

        if (shouldCache) {
            ImageLoader2 ref = this.queue;
            String key = getCacheKey();
            ref.recordsByKey.put(key, new ImageLoader2.CacheRecord(key, cacheTag, requestId));
        }
    }

    /**
     * Decodes the disk entry's raw bytes in place, replacing its data and dropping the bytes. A
     * decode failure is logged and returns null, so the dispatcher treats it as a cache miss.
     */
    protected CacheStore.CacheEntry decodeRawEntry(CacheStore.CacheEntry entry) {
        try {
            byte[] bytes = entry.bytes;
            T result = decoder.decode(bytes);
            AppLog.log("Request", "load from rawEntry " + result);
            entry.data = result;
            entry.bytes = null;
            return entry;
        } catch (Exception e) {
            AppLog.log("Request", AppUtils.printStackAndBuild(e, "load from rawEntry error ").append(e.getMessage()).toString());
        }
        return null;
    }

    /**
     * This only sets a flag; the dispatcher and deliverResponse check the flag and skip this
     * request.
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
