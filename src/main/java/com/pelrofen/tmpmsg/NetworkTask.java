package com.pelrofen.tmpmsg;

import com.pelrofen.tmpmsg.request.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * A request to one cloud service, run for each submitted EventSource on a worker thread, one at
 * a time. A source equal to one still waiting is merged into it (process) instead of queued
 * again. When a request ends, its source is told with the result code as the event and the
 * TaskResult as data.
 */
public abstract class NetworkTask implements Runnable {

    protected final String baseUrl;
    protected boolean debug;

    private final LinkedList<EventSource> queue = new LinkedList<>();
    private Thread worker;

    public NetworkTask(String host) {
        this.baseUrl = host;
    }

    public abstract TaskResult execute(EventSource it);

    public void submit(EventSource source) {
        synchronized (queue) {
            for (EventSource pending : queue) {
                if (pending.equals(source)) {
                    pending.process(source);
                    return;
                }
            }
            queue.add(source);
            if (worker == null) {
                worker = new Thread(this, getClass().getSimpleName());
                worker.start();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            EventSource source;
            synchronized (queue) {
                source = queue.poll();
                if (source == null) {
                    worker = null;
                    return;
                }
            }
            TaskResult result = execute(source);
            if (result == null) {
                result = new TaskResult(-1, null);
            }
            source.dispatchEvent(this, result.code, result);
        }
    }

    protected HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        return conn;
    }

    /** Reads url: code 0 and the body on 200, else the server's X-IS-Error-Code or the status. */
    protected TaskResult get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                String error = conn.getHeaderField("X-IS-Error-Code");
                return new TaskResult(error != null ? Integer.parseInt(error.trim()) : code, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new TaskResult(0, out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new TaskResult(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
