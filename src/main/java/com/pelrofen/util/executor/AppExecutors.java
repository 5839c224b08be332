/*
 * Holds one process-wide set of executors, created when the class loads. Most getters hand out the
 * same small background pool under several names. A single-thread queue serves saves, and the
 * main-thread executor posts to the main looper. Threads of both pools are named and run one step
 * below normal priority, and idle ones end after 30 seconds.
 */
package com.pelrofen.util.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's executors: a pool for background work (itself, as an Executor), one thread for saves
 * that must keep their order, and the main thread.
 */
public class AppExecutors implements Executor {

    /**
     * The processor count clamped to the range 2..4: 1 core gives 2, 3 give 3, 8 give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static final AppExecutors INSTANCE = new AppExecutors();

    private final ExecutorService background;
    private final ExecutorService save;
    private final Executor main;

    private AppExecutors() {
        // Core and max sizes are equal and the queue is unbounded, so the pool never grows past
        // POOL_SIZE threads; extra tasks wait in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("app-bg"));
        // Lets idle core threads end after 30 seconds, so an idle app holds no pool threads.
        pool.allowCoreThreadTimeOut(true);
        background = pool;
        // One thread with a FIFO queue keeps saves in submission order and never runs two at once.
        save = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("app-save"));
        ((ThreadPoolExecutor) save).allowCoreThreadTimeOut(true);
        main = new MainThreadExecutor();
    }

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    /** The background pool. */
    public static Executor getExecutor() {
        return INSTANCE.background;
    }

    public static Executor getDefault() {
        return getExecutor();
    }

    public static Executor get() {
        return getExecutor();
    }

    @Override
    public void execute(Runnable command) {
        background.execute(command);
    }

    public Executor getBackgroundExecutor() {
        return background;
    }

    public Executor background() {
        return background;
    }

    public Executor getNetworkExecutor() {
        return background;
    }

    public Executor getLoadExecutor() {
        return background;
    }

    /** One thread: saves run one after the other, in the order given. */
    public Executor getSaveExecutor() {
        return save;
    }

    public Executor getMainExecutor() {
        return main;
    }

    public Executor mainThread() {
        return main;
    }

    static class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posts, even when called from the main thread, so the command runs on a later
            // loop turn and never inline.
            handler.post(command);
        }
    }

    static class NamedThreadFactory implements ThreadFactory {

        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Gives names such as app-bg-1, app-bg-2. The counter is atomic because a pool may
            // create threads from more than one thread.
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // NORM_PRIORITY - 1 gives 4, one step below normal.
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    }
}
