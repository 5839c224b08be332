/*
 * Base for log sinks. Subclasses implement write, and append either calls write directly or, when
 * a buffer thread is running, queues the event for that thread. The queue's monitor links the two
 * sides: append adds and notifies, run waits while the queue is empty and takes events oldest
 * first, and stop clears pending events and wakes the worker so it can exit.
 */
package log;

import java.util.LinkedList;

public abstract class BaseAppender implements Runnable {
    
    Config config;
    LinkedList<LogEvent> queue = new LinkedList<LogEvent>();
    Thread thread;
    boolean running = true;

    public BaseAppender(Config config, int startBufferThread) {
        super();
        this.config = config;
        // Any positive value starts the background writer at priority 3; zero or a negative value
        // means events are written synchronously.
        if (startBufferThread > 0) {
            thread = new Thread(this, "Appender");
            thread.setPriority(3);
            thread.start();
        }
    }

    protected boolean isLoggable(Level level) {
        return this.config.getLevel().isGreaterOrEqual(level);
    }

    public abstract void write(final LogEvent event);

    public void append(LogEvent event) {
        if (thread == null) {
            write(event);
        } else {
            synchronized (queue) {
                queue.add(event);
                queue.notify();
            }
        }
    }

    public void run() {
        try {
            while (running) {
                LogEvent output = null;
                synchronized (queue) {
                    // The size is re-checked after every wake-up, and running is checked so that a
                    // stop issued while the worker waits ends the thread.
                    while (queue.size() < 1) {
                        if (!running) {
                            return;
                        }
                        queue.wait();
                    }
                    // The event is removed under the lock, but write runs outside it, so producers
                    // are not blocked during output.
                    output = queue.removeFirst();
                }
                if (output != null) {
                    write(output);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void start(Config config) {
        if (thread == null) {
            running = true;
            thread = new Thread(this, "Appender");
            thread.setPriority(3);
            thread.start();
        }
    }

    public void stop() {
        if (thread != null) {
            running = false;
            synchronized (queue) {
                // Pending events are discarded, not written.
                queue.clear();
                queue.notify();
            }
            thread = null;
        }
    }
}
