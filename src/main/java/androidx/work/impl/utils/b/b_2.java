package androidx.work.impl.utils.b;

import java.util.concurrent.Executor;

// Executor that hands every task to the main thread of the owning task executor.
class b_2 implements Executor {
    final c mTaskExecutor;

    b_2(c taskExecutor) {
        this.mTaskExecutor = taskExecutor;
    }

    @Override
    public void execute(Runnable runnable) {
        // Always posts through the handler and never runs the task inline.
        mTaskExecutor.postToMainThread(runnable);
    }
}
