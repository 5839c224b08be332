/*
 * Runs a background loop that takes batched load requests from a blocking queue and serves each
 * batch from the memory cache, then from the disk cache or a custom loader, then from the network,
 * as its policies allow. deliverEntry fans every result out to the batch's child requests and
 * posts each one through ResponseDelivery. A batch is marked finished and dropped from the
 * RequestTracker's in-flight map when it was canceled or when a delivery is flagged final. Network
 * results are also written to memory and, when allowed, to disk with the largest expiry among the
 * children.
 */
package app.imageloader;

import logging.AppLog;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

import app.util.AppUtils;

public class NetworkDispatcher extends Thread {
    private final BlockingQueue<BatchRequest<?>> queue;
    private final ResponseDelivery delivery;
    private final CacheStore memoryCache;
    private final CacheStore diskCache;
    private boolean quitting;
    RequestTracker tracker;

    public NetworkDispatcher(BlockingQueue<BatchRequest<?>> queue, ResponseDelivery delivery, CacheStore memoryCache, CacheStore diskCache, RequestTracker manager) {
        this.queue = queue;
        this.delivery = delivery;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.tracker = manager;
    }

    @SuppressWarnings("unchecked")
    private void deliverEntry(BatchRequest rq, CacheStore.CacheEntry entry, int from, boolean intermediate) {
        if (intermediate) {
            rq.markFinished();
            tracker.removeInFlight(rq);
        }

        for (Object r : rq.children) {
            Request request = (Request) r;
            if (request.isCanceled()) {
                continue;
            }
            // Children marked noCache accept only network results, so cache hits skip them.
            if (request.noCache && from != ServeFrom.FROM_NET) {
                continue;
            }

            // A null entry yields a response with a null result and -1 as the second constructor
            // argument; otherwise the ServeFrom source constant goes there.
            int error = -1;
            Object tmp = null;
            if (entry != null) {
                error = from;
                tmp = entry.data;
            }
            Response response = new Response(tmp, error);

            if (request.useMemoryCache()) {
                Object result = response.result;
                if (null != result) {
                    CacheStore.CacheEntry memoryEntry = new CacheStore.CacheEntry(result, entry == null ? 1 : entry.length);
                    memoryCache.put(request.getCacheKey(), memoryEntry);
                }
            }
            // The flag travels with the response so that the request can clear its target's tag on
            // a final delivery.
            response.intermediate = intermediate;
            AppLog.log("NetworkDispatcher"," req begin Response ");

            delivery.postResponse(request, response);
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                BatchRequest<?> batch = this.queue.take();
                AppLog.log("NetworkDispatcher","begin load: " + batch);
                // Canceled batches are finished and released without any lookup.
                if (batch.isCanceled()) {
                    batch.markFinished();
                    tracker.removeInFlight(batch);
                    continue;
                }

                // This starts as the network policy, so a memory hit is delivered as non-final
                // when the network must still be asked.
                boolean needNetwork = batch.isNetworkPolicy();
                CacheStore.CacheEntry entry = null;
                if (batch.useMemoryCache()) {
                    entry = memoryCache.get(batch.getCacheKey());
                    if (entry != null) {
                        deliverEntry(batch, entry, ServeFrom.FROM_CACHE, !needNetwork);
                    }
                }

                // On a memory miss, try the disk or a custom loader; a raw disk entry that fails
                // to decode becomes null and counts as a miss.
                if (entry == null) {
                    if (!batch.noCache && batch.allowsDiskLoad()) {
                        // Custom requests load through the first child's hook instead of the disk
                        // cache.
                        if(batch.isCustomRequest()){
                            if (batch.children.size() > 0) {
                                Request r = batch.children.get(0);
                                entry = r.loadCustomCache();
                            }
                            else{
                                AppLog.log("Request","customLoad1 "+entry);
                                entry = null;
                            }
                        }
                        else{
                            entry = diskCache.get(batch.getCacheKey());
                            AppLog.log("NetworkDispatcher","load disk cache = "+entry);
                            if (entry != null) {
                                entry = batch.decodeRawEntry(entry);
                            }
                            AppLog.log("NetworkDispatcher","load disk cache = "+entry);
                        }

                    }

                    // For example, the default load policy 257 goes to the network only after a
                    // cache miss, 273 always goes after any cache delivery, and 256 never does, so
                    // a miss under 256 delivers nothing in this pass.
                    if ((entry == null && batch.allowsNetworkLoad()) || batch.isNetworkPolicy()) {
                        needNetwork = true;
                    } else {
                        needNetwork = false;
                    }

                    if (entry != null) {
                        // Promote the disk entry to memory only when the cache policy includes
                        // memory.
                        if (batch.shouldWriteCache()) {
                            memoryCache.put(batch.getCacheKey(), entry);
                        }
                        deliverEntry(batch, entry, ServeFrom.FROM_CACHE, !needNetwork);
                    }
                }

                AppLog.log("NetworkDispatcher", AppUtils.newBuilderOf("load network ").append(batch.isNetworkPolicy()).toString());

                if (needNetwork) {
                    AppLog.log("NetworkDispatcher","load network resource...");
                    if(batch.isCustomRequest()){
                        if (batch.children.size() > 0) {
                            Request r = batch.children.get(0);
                            entry = r.loadCustomNetwork();
                        }
                        else{
                            AppLog.log("Request","customLoad2 "+null);
                            entry = null;
                        }
                    }
                    else {
                        entry = batch.readNetworkEntry();
                    }
                    AppLog.log("NetworkDispatcher","load network resource... ->"+entry);
                    if (entry != null) {
                        if (batch.shouldWriteCache()) {
                            memoryCache.put(batch.getCacheKey(), entry);
                        }
                        AppLog.log("NetworkDispatcher","deliver result");
                        deliverEntry(batch, entry, ServeFrom.FROM_NET, true);
                        // Store on disk with the largest expiry among the children: starting from
                        // -1, children with expiries 0 and 5000 give 5000.
                        if (batch.canStore()) {
                            long expire = -1;
                            for (Object r : batch.children) {
                                Request rq = (Request) r;
                                if (expire < rq.getExpireTime()) {
                                    expire = rq.getExpireTime();
                                }
                            }
                            this.diskCache.put(batch.getCacheKey(), entry, expire);
                        }
                        // The raw bytes are dropped after the disk write, so from here on the
                        // entry keeps only its decoded data.
                        entry.bytes = null;
                    } else {
                        // A failed network load still sends a final delivery, which gives the
                        // children a null result.
                        deliverEntry(batch, null, ServeFrom.FROM_NET, true);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop only when quitting is set; otherwise the thread goes
                // back to waiting on the queue.
                if (this.quitting) {
                    return;
                }
            }
        }
    }

}
