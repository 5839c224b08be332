/*
 * Shuts down a WebSocketClient on a separate thread started by closeAsync. It marks the client
 * closed so the loops stop reporting errors, and it stops the write thread. It writes any
 * still-queued frames straight to the socket. Then it closes the socket and fires the close
 * callback.
 */
package com.pelrofen.tianshu.socket;

import java.io.IOException;

class CloseTask implements Runnable {
    final WebSocketClient client;

    CloseTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // Set first so IOExceptions caused by the interrupt or the socket close are not turned
            // into onError calls.
            client.closed = true;
            // writeThread is null if run never connected, and then nothing is drained.
            if (client.writeThread != null) {
                client.writeThread.interrupt();
                // join waits until the write loop has exited, so the frames polled next cannot
                // also be taken and written by it.
                client.writeThread.join();
                // frames queued before the close (the disconnect request) are written before the socket closes
                for (java.nio.ByteBuffer frame; (frame = client.sendQueue.poll()) != null; )
                    client.socket.getOutputStream().write(frame.array());
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // Runs even if draining failed, so the socket still closes; an IOException from close
        // skips handleClose.
        try {
            if (client.socket != null) {
                client.socket.close();
            }
            client.handleClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
