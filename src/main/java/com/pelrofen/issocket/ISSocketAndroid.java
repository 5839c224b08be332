/*
 * Opens one TCP connection on its own daemon thread, sends the sign-in frame, then loops reading
 * frames and passing them to the callback until the socket is closed or fails. writeJson only
 * queues built frames; flushMsg sends them once sign-in has succeeded and writing is enabled. The
 * instance lock guards the queue, the awaiting set, the socket and its stream, while the three
 * volatile flags are read without it. A single timer thread shared by every socket reports
 * messages whose answer is late, and shutdown, run by close and at the end of the reader thread,
 * drops the socket so later sends fail.
 */
package com.pelrofen.issocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One long-lived connection of a message channel. A frame is a 4-byte big-endian length of what
 * follows, a 4-byte identity, one flag byte (1: last part) and UTF-8 JSON. The first frame
 * (identity 0) signs in; the server answers it with {"ret": 0} or one of the error codes below.
 * Messages the client sends take odd identities, counted across all sockets (the message center
 * keeps every channel's reply observers in one map by identity), and are answered under the same
 * identity; the server's pushes come with even ones. A message whose answer has not come within its
 * time-out is reported to the callback as an ack error (ISSOCKET_ACK_TIMEOUT).
 */
public class ISSocketAndroid {

    /**
     * These codes reach socketDidFailedWithError and socketAckError. The server's sign-in "ret" is
     * passed on unchanged, so a ret of 4 arrives as ISSOCKET_TOKEN_EXPIRED.
     */
    public static final int ISSOCKET_NO_ERROR = 0;
    public static final int ISSOCKET_NETWORK_DOWN = 1;
    public static final int ISSOCKET_NETWORK_UNREACH = 2;
    public static final int ISSOCKET_SERVER_BUSY = 3;
    public static final int ISSOCKET_TOKEN_EXPIRED = 4;
    public static final int ISSOCKET_UID_TOKEN_INVALID = 5;
    public static final int ISSOCKET_LOGIN_AT_ANOTHER_PLACE = 6;
    public static final int ISSOCKET_ACK_TIMEOUT = 7;
    public static final int ISSOCKET_PROTOCOL_ERROR = 8;

    /** Seconds to wait for the answer to a message. */
    public static final long ISSOCKET_DEFAULT_ACK_TIMEOUT = 30;

    /**
     * Applies only to connecting; no read time-out is set on the socket.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Static, so a single value holds for every socket in the process.
     */
    static String settingsPath;
    static String domainUrl;

    /** Where the resolved servers are cached, and the service that lists them. */
    public static void initISSocketSettings(String cachePath, String domainListUrl) {
        settingsPath = cachePath;
        domainUrl = domainListUrl;
    }

    /**
     * Codes outside the list are still described: 9 gives "error 9".
     */
    public static String errorDescription(int error) {
        switch (error) {
            case ISSOCKET_NO_ERROR:
                return "no error";
            case ISSOCKET_NETWORK_DOWN:
                return "network down";
            case ISSOCKET_NETWORK_UNREACH:
                return "network unreachable";
            case ISSOCKET_SERVER_BUSY:
                return "server busy";
            case ISSOCKET_TOKEN_EXPIRED:
                return "token expired";
            case ISSOCKET_UID_TOKEN_INVALID:
                return "user id or token invalid";
            case ISSOCKET_LOGIN_AT_ANOTHER_PLACE:
                return "logged in at another place";
            case ISSOCKET_ACK_TIMEOUT:
                return "ack timeout";
            case ISSOCKET_PROTOCOL_ERROR:
                return "protocol error";
            default:
                return "error " + error;
        }
    }

    /** The "host:port" this socket was opened to. */
    public String server;

    /**
     * Made once per instance; getUUID returns it so owners can tell sockets apart.
     */
    private final String uuid = UUID.randomUUID().toString();
    /**
     * Whole frames waiting for flushMsg. Urgent ones go to the front.
     */
    private final List<byte[]> queue = new ArrayList<>();
    private volatile boolean connecting;
    private volatile boolean connected;
    /**
     * Set by close and never reset, so a closed instance refuses further writeJson calls.
     */
    private volatile boolean closed;
    private boolean writeEnabled = true;
    /**
     * Starts at 1 and steps by 2, giving 1, 3, 5 across all instances, which keeps 0 free for
     * sign-in. On overflow the value wraps to a negative number that is still odd.
     */
    private static final AtomicInteger nextIdentity = new AtomicInteger(1);
    /**
     * A daemon thread, so pending time-outs do not keep the process alive.
     */
    private static final ScheduledExecutorService ackTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ISSocket-ack");
        t.setDaemon(true);
        return t;
    });
    /** Identities of the messages still waiting for their answer. */
    private final Set<Integer> awaiting = new HashSet<>();
    /**
     * Set under the lock once connected and cleared by shutdown; null before connecting and after
     * closing.
     */
    private Socket socket;
    private DataOutputStream out;
    private ISSocketAndroidCallback callback;

    public String getUUID() {
        return uuid;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * The four public openers differ only in what they pass to open: anonymous ones send null user
     * id and token, and monopolized ones set the monopolize flag to true.
     */
    public boolean certifySharedSocketToHost(String host, int port, String userId, String token, String deviceId,
            int platform, int product, int pv, String clientApp, String appVersion, String language, String country,
            ISSocketAndroidCallback cb) {
        return open(host, port, userId, token, deviceId, false, platform, product, pv, clientApp, appVersion,
                language, country, cb);
    }

    public boolean certifyMonopolizedSocketToHost(String host, int port, String userId, String token,
            String deviceId, int platform, int product, int pv, String clientApp, String appVersion, String language,
            String country, ISSocketAndroidCallback cb) {
        return open(host, port, userId, token, deviceId, true, platform, product, pv, clientApp, appVersion,
                language, country, cb);
    }

    public boolean anonymousSharedSocketToHost(String host, int port, String deviceId, int platform, int product,
            int pv, String clientApp, String appVersion, String language, String country, ISSocketAndroidCallback cb) {
        return open(host, port, null, null, deviceId, false, platform, product, pv, clientApp, appVersion, language,
                country, cb);
    }

    public boolean anonymousMonopolizedSocketToHost(String host, int port, String deviceId, int platform,
            int product, int pv, String clientApp, String appVersion, String language, String country,
            ISSocketAndroidCallback cb) {
        return open(host, port, null, null, deviceId, true, platform, product, pv, clientApp, appVersion, language,
                country, cb);
    }

    /** Starts connecting; false when the arguments cannot sign in (a user without token, no device). */
    private boolean open(final String host, final int port, String userId, String token, String deviceId,
            boolean monopolize, int platform, int product, int pv, String clientApp, String appVersion,
            String language, String country, ISSocketAndroidCallback cb) {
        // A user id needs a non-empty token, while a null user id (anonymous) passes. For example,
        // user "u1" with token "" is refused. Client, version, language and country may be null.
        if (host == null || cb == null || deviceId == null || (userId != null && (token == null || token.isEmpty()))) {
            return false;
        }
        final JSONObject auth = new JSONObject();
        try {
            // JSONObject.put with a null value leaves the key out, so an anonymous sign-in carries
            // no user_id or token keys.
            auth.put("user_id", userId);
            auth.put("token", token);
            auth.put("device_id", deviceId);
            auth.put("monopolize", monopolize);
            auth.put("platform", platform);
            auth.put("product", product);
            auth.put("protocol_version", pv);
            auth.put("client_app", clientApp);
            auth.put("app_version", appVersion);
            auth.put("language", language);
            auth.put("country", country);
        } catch (JSONException e) {
            return false;
        }
        // Set before the thread starts, so runConnection and the time-out task see it.
        callback = cb;
        connecting = true;
        // DNS, connect and reads all block, so they run here and open returns true at once; the
        // outcome arrives only through the callback.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(host, port, auth);
            }
        }, "ISSocket-" + host);
        t.setDaemon(true);
        t.start();
        return true;
    }

    private void runConnection(String host, int port, JSONObject auth) {
        int error = ISSOCKET_NO_ERROR;
        try {
            // An unknown host throws UnknownHostException, which is reported as
            // ISSOCKET_NETWORK_UNREACH.
            InetAddress address = InetAddress.getByName(host);
            callback.socketDidResolvedDNS(this, address.getAddress());
            Socket s = new Socket();
            // A connect time-out throws SocketTimeoutException, an IOException, so it is reported
            // as ISSOCKET_NETWORK_DOWN.
            s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
            }
            DataInputStream in = new DataInputStream(s.getInputStream());
            callback.socketWillSendAuthenticationChallenge(this);
            // The sign-in frame is written directly rather than queued, because flushMsg sends
            // nothing until connected is true.
            writeFrame(0, auth.toString().getBytes("UTF-8"));
            Frame answer = readFrame(in);
            callback.socketDidReceiveAuthenticationChallenge(this);
            // The first answer must be frame 0 carrying "ret". Any other identity, or a missing
            // ret, gives ISSOCKET_PROTOCOL_ERROR. An answer of {"ret":4} ends here with error 4,
            // and the finally block reports it.
            int ret = answer.identity == 0 ? new JSONObject(answer.text()).optInt("ret", ISSOCKET_PROTOCOL_ERROR)
                    : ISSOCKET_PROTOCOL_ERROR;
            if (ret != ISSOCKET_NO_ERROR) {
                error = ret;
                return;
            }
            // connected must be true before flushMsg, which otherwise returns without sending;
            // messages queued during sign-in go out here.
            connected = true;
            connecting = false;
            callback.socketDidConnectedToHost(this);
            flushMsg();
            callback.socketIsReadyToWriteData(this);
            while (!closed) {
                Frame f = readFrame(in);
                if (f.identity == 0) {
                    // a frame 0 after sign-in tells why the server ends the connection
                    error = new JSONObject(f.text()).optInt("ret", ISSOCKET_PROTOCOL_ERROR);
                    return;
                }
                synchronized (this) {
                    // Any part of an answer clears the wait, even one with finished false, so the
                    // time-out no longer fires after the first part. Pushes use even identities
                    // and find nothing to remove.
                    awaiting.remove(f.identity);
                }
                callback.socketDidReceiveData(this, f.payload, f.identity, f.finished);
            }
        } catch (UnknownHostException | NoRouteToHostException e) {
            error = ISSOCKET_NETWORK_UNREACH;
        } catch (IOException e) {
            // close() closes the socket, so the blocked read throws. Because closed is then true,
            // a requested close ends without error.
            error = closed ? ISSOCKET_NO_ERROR : ISSOCKET_NETWORK_DOWN;
        } catch (JSONException e) {
            error = ISSOCKET_PROTOCOL_ERROR;
        } finally {
            // closed is read before shutdown. A requested close or an end without error (a later
            // frame 0 with ret 0) gives socketDidFinishLoading; anything else gives
            // socketDidFailedWithError with the code. Exactly one of the two is called.
            boolean wasClosed = closed;
            shutdown();
            if (wasClosed || error == ISSOCKET_NO_ERROR) {
                callback.socketDidFinishLoading(this);
            } else {
                callback.socketDidFailedWithError(this, error);
            }
        }
    }

    /** Queues a message; returns its identity (odd), or 0 when the socket is closed. */
    public synchronized int writeJson(JSONObject json, long timeoutSec, boolean urgent, int appApi) {
        // Only queues the frame. Sending waits for a flushMsg call, which runConnection makes once
        // right after sign-in.
        if (closed || json == null) {
            return 0;
        }
        int identity = nextIdentity.getAndAdd(2);
        byte[] body;
        try {
            body = json.toString().getBytes("UTF-8");
        } catch (IOException e) {
            return 0;
        }
        byte[] frame = frame(identity, body);
        if (urgent) {
            queue.add(0, frame);
        } else {
            queue.add(frame);
        }
        // A time-out of 0 or less means the answer is not awaited. The timer starts at queue time,
        // so time spent in the queue counts: with the default of 30, a message queued before
        // sign-in has 30 s in all.
        if (timeoutSec > 0) {
            awaiting.add(identity);
            ackTimer.schedule(() -> ackTimedOut(identity), timeoutSec, TimeUnit.SECONDS);
        }
        return identity;
    }

    /**
     * The time-out and the reader both remove the identity under the lock, and whichever removes
     * it first wins. If the answer came first, remove returns false and no error is reported.
     */
    private void ackTimedOut(int identity) {
        boolean waited;
        synchronized (this) {
            waited = awaiting.remove(identity);
        }
        if (waited && callback != null) {
            callback.socketAckError(this, identity, ISSOCKET_ACK_TIMEOUT);
        }
    }

    /**
     * Only holds back flushMsg; writeJson keeps queuing.
     */
    public synchronized void disableWrite() {
        writeEnabled = false;
    }

    public synchronized void enableWrite() {
        writeEnabled = true;
    }

    /** Sends what is queued once the socket is signed in and writing is enabled. */
    public void flushMsg() {
        List<byte[]> frames;
        synchronized (this) {
            if (!connected || !writeEnabled || out == null) {
                return;
            }
            // The queue is copied and cleared under the lock, so writeJson can add frames while
            // these are written; new frames wait for the next flushMsg.
            frames = new ArrayList<>(queue);
            queue.clear();
        }
        for (byte[] f : frames) {
            // Reads the identity back from bytes 4 to 7, big-endian as writeInt wrote it, right
            // after the 4-byte length; bytes 00 00 00 03 give 3.
            int identity = ((f[4] & 0xff) << 24) | ((f[5] & 0xff) << 16) | ((f[6] & 0xff) << 8) | (f[7] & 0xff);
            try {
                synchronized (this) {
                    if (out == null) {
                        throw new IOException("socket closed");
                    }
                    out.write(f);
                    out.flush();
                }
                callback.socketDidSendBytes(this, f.length, f.length, identity);
            } catch (IOException e) {
                // A frame that fails to write is dropped, not requeued. Its identity leaves
                // awaiting so the timer does not report it a second time, and the loop goes on:
                // once out is null, each remaining frame fails the same way.
                synchronized (this) {
                    awaiting.remove(identity);
                }
                callback.socketAckError(this, identity, ISSOCKET_NETWORK_DOWN);
            }
        }
    }

    public void close() {
        // Set before shutdown so the reader thread's catch sees it and ends normally.
        closed = true;
        shutdown();
    }

    /**
     * Holding the lock keeps out from being cleared during a write in flushMsg or writeFrame. When
     * called a second time, it finds socket already null and does nothing.
     */
    private synchronized void shutdown() {
        connected = false;
        connecting = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
            out = null;
        }
    }

    /**
     * out must already be set; this is used only for the sign-in frame, after connecting.
     */
    private void writeFrame(int identity, byte[] body) throws IOException {
        synchronized (this) {
            out.write(frame(identity, body));
            out.flush();
        }
    }

    /**
     * The length field counts the identity (4), the flag (1) and the body, so a 7-byte body gives
     * a length of 12 and a 16-byte frame. The flag is always 1, so each message is sent as a
     * single final part.
     */
    static byte[] frame(int identity, byte[] body) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(body.length + 9);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(body.length + 5);
            dos.writeInt(identity);
            dos.writeByte(1);
            dos.write(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    static Frame readFrame(DataInputStream in) throws IOException {
        int len = in.readInt();
        // A length under 5 cannot hold the identity and flag, so it is rejected. Larger lengths
        // are allocated as given.
        if (len < 5) {
            throw new IOException("invalid frame length " + len);
        }
        Frame f = new Frame();
        f.identity = in.readInt();
        // Only the lowest bit of the flag byte counts.
        f.finished = (in.readByte() & 1) != 0;
        f.payload = new byte[len - 5];
        // Blocks until the whole payload has been read; a stream that ends early throws
        // EOFException, which is reported as network down.
        in.readFully(f.payload);
        return f;
    }

    static final class Frame {
        int identity;
        boolean finished;
        byte[] payload;

        String text() throws IOException {
            return new String(payload, "UTF-8");
        }
    }
}
