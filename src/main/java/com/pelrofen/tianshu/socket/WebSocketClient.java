/*
 * TCP client that exchanges frames, each a 16-byte header followed by a payload. connect starts
 * run on its own thread. run opens the socket, starts a WriteLoop thread that drains sendQueue,
 * then reads bytes into a FrameReader and hands each complete, decoded payload to the listener.
 * send builds frames and only queues them. closeAsync and CloseTask shut the client down, and the
 * shared closed flag keeps errors from a deliberate close away from onError. Listener calls cast
 * to ScannerAPI, so the listener must be one.
 */
package com.pelrofen.tianshu.socket;

import com.pelrofen.camcard.scanner.AesCipher;
import com.pelrofen.camcard.scanner.ScannerAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WebSocketClient implements Runnable {
    /**
     * While true, every log message is printed to standard output.
     */
    public static boolean debug = true;
    private String host;
    /**
     * Set by CloseTask or by the read loop at end of stream; once true, IO failures are no longer
     * reported.
     */
    boolean closed = false;
    Socket socket;
    private int port;
    private Listener listener;
    private Proxy proxy = Proxy.NO_PROXY;
    /**
     * Size of the read buffer and also the cap on FrameReader's first payload allocation.
     */
    public static int bufferSize = 16 * 1024;
    /**
     * Unbounded queue of complete frames; WriteLoop takes from it and CloseTask drains what is
     * left.
     */
    public BlockingQueue<ByteBuffer> sendQueue;
    Thread mainThread, writeThread;
    /**
     * Starts with no cipher, so frames go out with option 0 until setCodec supplies one.
     */
    CipherWrapper codec = new CipherWrapper(null);

    public interface Listener {
        void onReceive(java.nio.ByteBuffer data);
    }

    class WriteLoop implements Runnable {
        OutputStream output;

        public WriteLoop(OutputStream output) {
            this.output = output;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("WebsocketWriteThread");
            ByteBuffer buffer;
            try {
                // An interrupt while blocked in take() ends the loop through InterruptedException.
                while (!Thread.interrupted()) {
                    buffer = sendQueue.take();
                    // Writes the whole backing array, which is exactly one frame because send
                    // wraps an exact-size array.
                    output.write(buffer.array());
                    output.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Write failures after closing are only printed.
                if (!closed) {
                    onError(-1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public WebSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        this.sendQueue = new LinkedBlockingQueue<ByteBuffer>();
    }

    public void handleClose() {
        log("onClose");
        if (listener != null) {
            ((ScannerAPI) listener).onClose();
        }
    }

    @Override
    public void run() {
        InputStream input = null;
        try {
            socket = new Socket(proxy);
            // 6000 ms connect timeout; on failure onError(-1) is reported and run returns without
            // reading.
            socket.connect(new InetSocketAddress(host, port), 6000);
            closed = false;
            input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            this.writeThread = new Thread(new WriteLoop(output));
            writeThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            onError(-1);
            return;
        }
        int num;
        // One buffer is reused for every read; wrapping with num ignores stale bytes beyond this
        // read.
        byte[] buffer = new byte[bufferSize];
        // Kept across reads because one frame can span several reads and one read can hold several
        // frames.
        WebSocketClient.FrameReader frame = null;

        try {
            log("begin read");
            log("begin read num" + closed);
            while ((num = input.read(buffer)) != -1) {
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, num);
                log("read " + b.toString());

                if (frame == null) {
                    frame = new WebSocketClient.FrameReader();
                }
                while (b.hasRemaining()) {//读取数据有剩余
                    frame.feed(b.get());
                    // 头部和数据都已读满时处理一个完整帧
                    if (frame.count > 16 && frame.count >= frame.len) {
                        // Example: a header announcing length 20 gives a 4-byte payload, and the
                        // frame completes when count reaches 20; count > 16 ensures check has
                        // already run.
                        byte[] payload;
                        byte[] result;
                        // Option bit 2 marks a payload that send encrypted with the cipher; with
                        // no cipher set the payload passes through as is.
                        if (frame.compressed != 0) {
                            payload = frame.payload;
                            payload = codec.cipher != null ? ((AesCipher) codec.cipher).decrypt(payload) : payload;
                        } else {
                            payload = frame.payload;
                        }
                        // Option bit 1 only routes the payload through transform, which returns it
                        // unchanged.
                        result = frame.encrypted == 0 ? payload : codec.transform(payload);
                        ByteBuffer message = ByteBuffer.wrap(result);
                        // Decodes with the default charset only for the log line.
                        log("onMessage:" + new String(message.array()));
                        if (listener != null) {
                            ((ScannerAPI) listener).onReceive(message);
                        }
                        // A fresh reader for the next frame; bytes still left in b continue into
                        // it.
                        frame = new WebSocketClient.FrameReader();
                    }
                }
            }
            log(" end while");
            // End of stream from the peer: unless a close is already under way, mark closed first
            // so the writer's resulting error is not reported, then notify once.
            if (!closed) {
                closed = true;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                writeThread.interrupt();
                handleClose();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!closed) {
                log(" read rerror");
                onError(-1);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (!closed) {
                log(" read rerror");
                onError(-1);
            }
        }
    }

    /**
     * Incremental parser for one frame. The first 16 bytes fill header. The 17th byte triggers
     * check, which reads length and options and allocates payload. Every later byte is stored in
     * payload.
     */
    static class FrameReader {
        int len;
        int count = 0;
        byte[] header = new byte[16];
        byte[] payload;
        int encrypted = 0;
        int compressed = 0;

        public int feed(byte b) {
            // Always returns 0; callers track progress through count and len.
            if (count < header.length)
                header[count] = b;
            else if (count == header.length) {
                len = check();
                // check allocates payload just before this store, and len > 16 guarantees room for
                // at least one byte.
                payload[0] = b;
            } else {
                int pos = count - header.length;
                // Example: len 40000 with bufferSize 16384 first allocates 16384 bytes, grows to
                // min(32768, 39984) = 32768 at pos 16384, then to 39984 at pos 32768.
                if (pos >= payload.length) {
                    payload = Arrays.copyOf(payload,
                            (int) Math.min((long) payload.length * 2, (long) len - header.length));
                }
                payload[pos] = b;
            }
            count++;
            return 0;
        }

        // 解析16字节头: 总长度和选项位
        int check() {
            // The length includes the header, so the payload is len - 16 bytes.
            int len = readInt(header, 0);
            int option = readInt(header, 4);
            encrypted = option & 1;
            // compressed holds 2, not 1, when set; readers only test it for non-zero.
            compressed = option & 2;
            // len header + payload
            if (len <= header.length) {
                throw new IllegalArgumentException("invalid frame length " + len);
            }
            // Capped at bufferSize so a large announced length is not allocated all at once; feed
            // grows the array as bytes arrive.
            payload = new byte[Math.min(len - header.length, bufferSize)];
            return len;
        }

        /**
         * Big-endian 32-bit read; for example, bytes 00 00 01 02 give 258.
         */
        int readInt(byte[] data, int off) {
            int r = 0;
            r = ((data[off + 0] & 0xff) << 24);
            r = r | ((data[off + 1] & 0xff) << 16);
            r = r | ((data[off + 2] & 0xff) << 8);
            r = r | (data[off + 3] & 0xff);
            return r;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCodec(CipherWrapper cipherWrapper) {
        this.codec = cipherWrapper;
    }

    public void connect() {
        // Each instance connects only once; a second call throws because mainThread is already
        // set, even after closing.
        if (mainThread != null) {
            throw new IllegalStateException("ISSocketClient objects are not reuseable");
        }
        mainThread = new Thread(this);
        mainThread.start();
    }

    public void send(byte[] body) {
        BlockingQueue<ByteBuffer> sq = sendQueue;
        // Option bit 2 is set only when a cipher exists, and the body is encrypted before its
        // length is taken, so the length covers the ciphertext.
        int opt = 0;
        if (codec.cipher != null) {
            opt |= 2;
            body = codec.cipher != null ? ((AesCipher) codec.cipher).encrypt(body) : body;
        }

        int tObOpId = 0;

        // 16字节头: 总长度, 选项, 两个保留字段
        byte[] buf = new byte[16 + body.length];
        // Example: a 10-byte body gives a total length of 26, followed by the options and two zero
        // fields.
        int len = 16 + body.length;
        byte[] lenB = ByteUtils.intToBytes(len);
        ByteUtils.copyBytes(buf, 0, lenB, 4);

        byte[] opB = ByteUtils.intToBytes(opt);
        ByteUtils.copyBytes(buf, 4, opB, 4);

        byte[] ztb = ByteUtils.intToBytes(tObOpId);
        ByteUtils.copyBytes(buf, 8, ztb, 4);
        ByteUtils.copyBytes(buf, 12, ztb, 4);

        ByteUtils.copyBytes(buf, 16, body, body.length);
        // add never blocks on this unbounded queue; WriteLoop writes the frame later.
        sq.add(ByteBuffer.wrap(buf));

    }

    /**
     * Returns at once; CloseTask runs on a new thread and may block while joining the writer.
     */
    public void closeAsync(boolean live) {
        new Thread(new CloseTask(this)).start();
    }

    void log(String err) {
        if (debug) {
            System.out.println(err);
        }
    }

    /**
     * Each call site in this class passes -1.
     */
    public void onError(int errCode) {
        log("onError " + errCode);
        if (listener != null) {
            ((ScannerAPI) listener).notifyError(errCode);
        }
    }

}
