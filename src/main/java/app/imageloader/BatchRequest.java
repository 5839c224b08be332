package app.imageloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All requests waiting on one cache key: the first request decides the source, decoder and
 * policies, the dispatcher loads once and delivers to every child.
 */
public class BatchRequest<T> extends Request<T> {

    final List<Request<?>> children = new CopyOnWriteArrayList<>();
    private final Request<T> first;
    private volatile boolean finished;

    public BatchRequest(ImageLoader2 queue, Request<T> first) {
        super(queue, first.getId());
        this.first = first;
        this.noCache = first.noCache;
        children.add(first);
    }

    /** Joins a request for the same key while this batch is still loading. */
    void addChild(Request<?> request) {
        children.add(request);
    }

    void markFinished() {
        finished = true;
    }

    boolean isFinished() {
        return finished;
    }

    /** Canceled when every waiting request has been canceled. */
    @Override
    protected boolean isCanceled() {
        for (Request<?> child : children) {
            if (!child.isCanceled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getCacheKey() {
        return first.getCacheKey();
    }

    @Override
    protected boolean useMemoryCache() {
        return first.useMemoryCache();
    }

    @Override
    public boolean isCustomRequest() {
        return first.isCustomRequest();
    }

    @Override
    protected boolean isNetworkPolicy() {
        return first.isNetworkPolicy();
    }

    @Override
    protected boolean allowsDiskLoad() {
        return first.allowsDiskLoad();
    }

    @Override
    protected boolean allowsNetworkLoad() {
        return first.allowsNetworkLoad();
    }

    @Override
    protected boolean shouldWriteCache() {
        return first.shouldWriteCache();
    }

    @Override
    protected boolean canStore() {
        return first.canStore();
    }

    @Override
    protected CacheStore.CacheEntry readNetworkEntry() {
        return first.readNetworkEntry();
    }

    @Override
    protected CacheStore.CacheEntry decodeRawEntry(CacheStore.CacheEntry entry) {
        return first.decodeRawEntry(entry);
    }
}
