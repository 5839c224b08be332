/*
 * Writes log records to two binary streams on a low-priority background thread. Callers hand
 * records to enqueue, which appends them to a shared queue under its monitor and wakes the thread;
 * run takes them off one at a time and calls writeRecord outside the lock, so enqueue is not held
 * up by stream writes. close flushes and closes the streams, then stops the thread and discards
 * queued records.
 */
package com.pelrofen.log;

import java.io.DataOutputStream;
import java.util.LinkedList;

public class LogFileWriter implements Runnable {

    private static String threadName = "FileWriteThreadTag";
    private DataOutputStream[] streams;
    private Thread thread;
    private LinkedList<LogRecord> queue = new LinkedList<LogRecord>();
    boolean running = true;

    public LogFileWriter(DataOutputStream[] streams) {
        this.streams = streams;
        thread = new Thread(this, threadName);
        // Priority 2 sits just above Thread.MIN_PRIORITY, so writes yield to normal-priority work;
        // the thread is already running when the constructor returns.
        thread.setPriority(2);
        thread.start();
    }

    /**
     * Type 0 writes the code then a seconds timestamp to streams[0]; other types write code, tab,
     * UTF-8 content, tab, timestamp and RECORD_SEPARATOR to streams[1]. The timestamp is taken
     * when the record is written, not when it was queued, and content must be non-null for
     * non-zero types.
     */
    public void writeRecord(LogRecord record) {
        try {
            if (record.type == 0) {
                streams[0].write(LogAgent2.intToBytes(record.code));
                int t = (int) (System.currentTimeMillis() / 1000);
                streams[0].write(LogAgent2.intToBytes(t));
            } else {
                streams[1].write(LogAgent2.intToBytes(record.code));
                streams[1].write('\t');
                streams[1].write(record.content.getBytes("utf-8"));
                streams[1].write('\t');
                int t = (int) (System.currentTimeMillis() / 1000);
                streams[1].write(LogAgent2.intToBytes(t));
                streams[1].write(LogAgent2.RECORD_SEPARATOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueue(LogRecord record) {
        // Without a writer thread the record is written synchronously on the caller's thread.
        if (thread == null) {
            writeRecord(record);
            return;
        }
        synchronized (queue) {
            queue.add(record);
            queue.notify();
        }

    }

    @Override
    public void run() {
        try {
            while (running) {
                LogRecord item = null;
                synchronized (queue) {
                    // running is checked before each wait, so the notify from close ends the
                    // loop.
                    while (queue.size() < 1) {
                        if (!running)
                            return;
                        queue.wait();
                    }
                    item = queue.removeFirst();
                }
                if (item != null)
                    writeRecord(item);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] != null) {
                    streams[i].flush();
                    streams[i].close();
                }
                streams[i] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (thread != null) {
            running = false;
            synchronized (queue) {
                // Queued records not yet written are dropped rather than flushed.
                queue.clear();
                queue.notify();
            }
            thread = null;
        }
    }

    static class LogRecord {
        int type, code;
        String content;

        public LogRecord(int type, int code, String content) {
            this.type = type;
            this.code = code;
            this.content = content;
        }
    }
}
