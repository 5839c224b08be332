package androidx.work.impl.utils.b;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

public class c implements TaskExecutor {
    private final SerialExecutor mBackgroundExecutor;
    /**
     * Bound to the main looper, so posts from any thread run there.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Hands each task to postToMainThread, so it runs on the main thread.
     */
    private final Executor mMainThreadExecutor = new b_2(this);

    public c(Executor executor) {
        mBackgroundExecutor = new SerialExecutor(executor);
    }

    // Runs the task on the serial background executor.
    @Override
    public void executeOnBackgroundThread(Runnable runnable) {
        mBackgroundExecutor.execute(runnable);
    }

    // Posts the task to the main thread.
    @Override
    public void postToMainThread(Runnable runnable) {
        mMainThreadHandler.post(runnable);
    }

    @Override
    public SerialExecutor getBackgroundExecutor() {
        return mBackgroundExecutor;
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mMainThreadExecutor;
    }
}
