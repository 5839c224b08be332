/*
 * Posts each request and response pair to a handler, so delivery runs on that handler's thread.
 */
package app.imageloader;

import android.os.Handler;

public class ResponseDelivery {
    private final Handler handler;

    public ResponseDelivery(Handler handler1) {
        handler = handler1;
    }

    void postResponse(Request<?> request, Response<?> response) {
        handler.post(new DeliverRunnable(this, request, response));
    }
}
