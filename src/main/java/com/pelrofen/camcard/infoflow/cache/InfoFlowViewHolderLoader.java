/*
 * Loads data for RecyclerView view holders on a single background thread and posts results back
 * through a Handler, with an LRU cache in front. A caller gets the shared instance from
 * getInstance and then calls load or loadWithFlag. On a cache hit, loadWithFlag binds the cached
 * value at once. Otherwise it tags the holder's view and pushes a LoadTask onto the head of a
 * bounded queue. The worker in run takes the newest task and asks its ViewBinder to fetch local or
 * remote data in an order set by the task's flags, caching non-null data. postResult forwards a
 * result only while the view's tag still equals the task's tag, so results for a holder that was
 * rebound are dropped.
 */
package com.pelrofen.camcard.infoflow.cache;

import android.os.Handler;
import android.view.View;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;

import java.util.LinkedList;

public class InfoFlowViewHolderLoader implements Runnable {

    /**
     * Supplies data for tasks. fetch runs on the worker thread, with local true for the local
     * source and false for the remote one. loadWithFlag calls bind directly on a cache hit.
     * getCacheKey gives the suffix that is appended to the caller's prefix to form the cache key.
     */
    public static interface ViewBinder {

        LoadResult fetch(Object obj, boolean local);

        void bind(InfoFlowViewHolderLoader.ViewHolder holder, Object data, Object obj);

        String getCacheKey();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LoadResult {
        public Object data;
        /**
         * When a local-first fetch returns this as true, run posts the local data and then goes on
         * to a remote fetch.
         */
        public boolean needsFallback;

        public LoadResult() {
            needsFallback = false;
        }
    }

    /**
     * One queued request. localFirst holds the caller's populate value and remoteFirst holds its
     * local value, and run reads both to choose the fetch order.
     */
    public static class LoadTask {
        Object arg;
        ViewHolder holder;
        ViewBinder callback;
        boolean localFirst;
        String cacheKey;
        String tag;
        boolean remoteFirst = false;

        public LoadTask(Object arg, ViewHolder holder, ViewBinder callback, String cacheKey, boolean localFirst, String tag, boolean remoteFirst) {
            this.arg = arg;
            this.holder = holder;
            this.callback = callback;
            this.localFirst = localFirst;
            this.tag = tag;
            this.cacheKey = cacheKey;
            this.remoteFirst = remoteFirst;
        }
    }

    boolean running;
    /**
     * Caps both the queue length and the LRU cache entry count at 50.
     */
    int maxQueueSize;
    LinkedList<LoadTask> queue;
    Thread thread;
    Handler handler;
    static InfoFlowViewHolderLoader instance;
    /**
     * Keyed by prefix plus binder key strings, and shared by the caller thread in loadWithFlag and
     * the worker thread in run.
     */
    private final LruCache<Object, Object> cache;

    /**
     * Starts the worker thread at once; it blocks in run until the first task is queued.
     */
    private InfoFlowViewHolderLoader(Handler handler) {
        maxQueueSize = 50;
        cache = new LruCache<>(maxQueueSize);
        running = true;
        queue = new LinkedList();
        thread = new Thread(this, "InfoFlowViewHolderLoader");
        thread.start();
        this.handler = handler;
    }

    /**
     * Only the first call creates the instance with its handler; later calls return that instance
     * and ignore their handler argument.
     */
    public static InfoFlowViewHolderLoader getInstance(Handler handler) {
        synchronized (InfoFlowViewHolderLoader.class) {
            if (instance == null) {
                instance = new InfoFlowViewHolderLoader(handler);
            }
        }

        return instance;
    }

    @Override
    public void run() {
        InfoFlowViewHolderLoader.LoadTask task;
        while (running) {
            synchronized (queue) {
                // Waits in a loop, so a wakeup or interrupt that finds the queue empty goes back
                // to waiting; interrupts are only printed.
                while (running && queue.size() <= 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!running) {
                    return;
                }

                // loadWithFlag adds tasks at the head, so this takes the most recently requested
                // one first.
                task = queue.removeFirst();
            }
            // A cache hit is posted right away; whether a fetch follows depends on remoteFirst.
            Object cached = cache.get(task.cacheKey);
            boolean loaded = (cached != null);
            if (cached != null) {
                postResult(task, cached);
            }

            InfoFlowViewHolderLoader.LoadResult result;
            // The remote-first path fetches remotely even after a cache hit. For example, with a
            // cached value and new remote data, the holder gets two posts, the cached value first
            // and then the remote one.
            if (task.remoteFirst) {
                result = task.callback.fetch(task.arg, false);
                if (result != null) {
                    if (result.data != null) {
                        cache.put(task.cacheKey, result.data);
                        loaded = true;
                    }

                    // A null result.data is still passed to postResult.
                    postResult(task, result.data);
                }

                // Here loaded is true if there was a cache hit or the remote fetch returned
                // non-null data.
                if(loaded){
                    continue;
                }

                // nothing cached and nothing loaded remotely: fall back to local data
                if (cached == null) {
                    result = task.callback.fetch(task.arg, true);
                    if (result != null) {
                        if (result.data != null) {
                            cache.put(task.cacheKey, result.data);
                        }

                        postResult(task, result.data);
                    }
                }
                continue;
            }

            // Without remoteFirst, a cache hit ends the task with no fetch.
            if(cached != null){
                continue;
            }

            if (task.localFirst) {

                result = task.callback.fetch(task.arg, true);
                // A null local result ends the task without trying the remote source.
                if (result == null) {
                    continue;
                }

                if (result.data != null) {
                    cache.put(task.cacheKey, result.data);
                }

                postResult(task, result.data);
                // the remote fetch follows only when the local result asks for it
                if (!result.needsFallback) {
                    continue;
                }
            }

            // Reached when localFirst is false, or when the local result set needsFallback.
            result = task.callback.fetch(task.arg, false);
            if (result != null) {
                if (result.data != null) {
                    cache.put(task.cacheKey, result.data);
                }

                postResult(task, result.data);
            }
        }
    }

    /**
     * Drops only pending tasks; a task the worker has already removed still runs.
     */
    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Same as loadWithFlag with local false, so a cache hit binds synchronously.
     */
    public void load(Object arg,boolean populate, InfoFlowViewHolderLoader.ViewHolder holder, String cacheKeyPrefix, String tag, InfoFlowViewHolderLoader.ViewBinder callback) {
        this.loadWithFlag(arg,populate, holder, cacheKeyPrefix, tag, false, callback);
    }

    /**
     * A null arg or holder is ignored, and callback must be non-null. On a cache hit the view's
     * tag is cleared, which makes postResult drop any in-flight result for this holder. Unless
     * local is set, the cached value is then bound and nothing is queued. Otherwise the tag is set
     * and the task goes to the head of the queue. The 51st task pushes out the oldest one at the
     * tail.
     */
    public void loadWithFlag(Object arg, boolean populate, InfoFlowViewHolderLoader.ViewHolder holder, String cacheKeyPrefix, String tag, boolean local, InfoFlowViewHolderLoader.ViewBinder callback) {
        String cacheKey;
        if (arg != null && holder != null) {
            cacheKey = cacheKeyPrefix + callback.getCacheKey();
            Object value = cache.get(cacheKey);
            if (value != null) {
                holder.view.setTag(R.id.im_viewholder_id, null);
                if (!local) {
                    callback.bind(holder, value, arg);
                    return;
                }
            }

            synchronized (queue) {
                holder.view.setTag(R.id.im_viewholder_id, tag);
                queue.addFirst(new InfoFlowViewHolderLoader.LoadTask(arg, holder, callback, cacheKey, populate, tag, local));
                if (queue.size() > maxQueueSize) {
                    queue.removeLast();
                }

                // Wakes the single worker waiting in run.
                queue.notify();
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Reads the view tag on the worker thread. For example, a task tagged "a" whose holder has
     * since been loaded with tag "b" is skipped. A null tag or a null handler also drops the
     * result.
     */
    private void postResult(LoadTask task, Object data) {

        Object set = task.holder.view.getTag(R.id.im_viewholder_id);
        if(set == null)
            return;
        if(task.tag.equals(set)) {
            if (handler != null) {
                handler.post(new ViewUpdateRunnable(this,task,data));
            }
        }
    }

    /**
     * Expects the full key, meaning the prefix plus the binder's key, as built in loadWithFlag.
     */
    public void evictCache(String key) {
        cache.remove(key);
    }
}
