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
            client.closed = true;
            if (client.writeThread != null)
                client.writeThread.interrupt();
            if (client.socket != null) {
                client.socket.close();
            }
            client.handleClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
