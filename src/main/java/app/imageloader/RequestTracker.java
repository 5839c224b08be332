/*
 * Keeps a map from each cache key to the batch currently loading it, plus a priority queue of new
 * batches. Enqueuing a request tags its target, then either adds the request as a child of the
 * in-flight batch with the same key or starts a new batch and queues it.
 */
package app.imageloader;

import logging.AppLog;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class RequestTracker {
    ImageLoader2 queue;
    private HashMap<String, BatchRequest<?>> inFlight = null;
    private PriorityBlockingQueue<BatchRequest<?>> networkQueue = null;

    public RequestTracker(ImageLoader2 loader) {
        inFlight = new HashMap<>();
        new HashMap<>();
        networkQueue = new PriorityBlockingQueue<>();
        this.queue = loader;
    }

    public void removeInFlight(BatchRequest<?> breq) {
        // The batch must still be a value in the map, so a stale batch cannot remove a newer batch
        // registered under the same key.
        synchronized (inFlight) {
            if (inFlight.containsValue(breq)) {
                inFlight.remove(breq.getCacheKey());
            }
        }
    }

    protected void cancelRequest(Request<?> request) {
        request.cancel();
    }

    protected BlockingQueue<BatchRequest<?>> getNetworkQueue() {
        return this.networkQueue;
    }

    public BatchRequest<?> enqueue(Request<?> request) {

        Target t = request.target;
        if (null == t) {
            t = null;
        }
        t.setRequestTag(request);

        String key = request.getCacheKey();
        synchronized (inFlight) {
            BatchRequest<?> breq = inFlight.get(key);
            AppLog.log("RequestManager", "add breq " + breq);

            if (breq != null) {
                breq.addChild(request);
            } else {
                breq = new BatchRequest(queue, request);
                inFlight.put(key, breq);
                this.networkQueue.add(breq);
            }
            return breq;
        }
    }
}
