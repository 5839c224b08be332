package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The MessageCenter thread: one background thread that runs the tasks handed to it, one after the
 * other, in the order given.
 */
public class MessageCenter {

    private static final MessageCenter INSTANCE = new MessageCenter();

    private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MessageCenter");
            t.setDaemon(true);
            return t;
        }
    });

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public void post(Runnable task) {
        execute(task);
    }

    public void add(Runnable task) {
        execute(task);
    }

    public void register(Runnable task) {
        execute(task);
    }

    public void addListener(Runnable task) {
        execute(task);
    }
}
