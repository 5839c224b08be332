package androidx.work.impl.utils.b;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

public class c implements TaskExecutor {
    private final SerialExecutor a;
    /**
     * Bound to the main looper, so posts from any thread run there.
     */
    private final Handler b = new Handler(Looper.getMainLooper());
    /**
     * Hands each task to postToMainThread, so it runs on the main thread.
     */
    private final Executor c = new b_2(this);

    public c(Executor executor) {
        a = new SerialExecutor(executor);
    }

    // Runs the task on the serial background executor.
    @Override
    public void executeOnBackgroundThread(Runnable runnable) {
        a.execute(runnable);
    }

    // Posts the task to the main thread.
    @Override
    public void postToMainThread(Runnable runnable) {
        b.post(runnable);
    }

    @Override
    public SerialExecutor getBackgroundExecutor() {
        return a;
    }

    @Override
    public Executor getMainThreadExecutor() {
        return c;
    }
}
