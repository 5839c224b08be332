/*
 * Carries one request and its response so that a posted task can hand the response to the request
 * when it runs.
 */
package app.imageloader;

@SuppressWarnings("unchecked")
class DeliverRunnable implements Runnable {
    final Request request;
    final Response response;

    DeliverRunnable(ResponseDelivery delivery, Request req, Response result) {
        request = req;
        response = result;
    }

    @Override
    public void run() {
        request.deliverResponse(response);
    }
}
