package androidx.work.impl.utils.b;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.g;

import java.util.concurrent.Executor;

public class c implements a_2 {
    private final g a;
    /**
     * Bound to the main looper, so posts from any thread run there.
     */
    private final Handler b = new Handler(Looper.getMainLooper());
    /**
     * Hands each task to b(Runnable), so it runs on the main thread.
     */
    private final Executor c = new b_2(this);

    public c(Executor executor) {
        a = new g(executor);
    }

    // Runs the task on the serial background executor.
    public void a(Runnable runnable) {
        a.execute(runnable);
    }

    // Posts the task to the main thread.
    public void b(Runnable runnable) {
        b.post(runnable);
    }

    public g a() {
        return a;
    }

    public Executor b() {
        return c;
    }
}
