/*
 * Builds a request with a fresh sequential id, sets its error and placeholder resources and its
 * source, then attaches it to a view or target, which queues it.
 */
package app.imageloader;

import android.widget.ImageView;

public class RequestBuilder<T> {

    Request<T> request;
    /**
     * A shared counter: each builder takes the current value and advances it, so ids run 0, 1, 2
     * in creation order.
     */
    static int nextId = 0;

    public RequestBuilder(ImageLoader2 loader) {
        int id = nextId;
        nextId++;
        request = new Request<T>(loader, id);
    }

    public RequestBuilder<T> setErrorResId(int errorId) {
        request.errorId = errorId;
        return this;
    }

    public RequestBuilder setPlaceholderResId(int placeholderId) {
        request.placeholderId = placeholderId;
        return this;
    }

    public RequestBuilder setSource(Task source) {
        request.source = source;
        return this;
    }

    public int into(ImageView imageView) {
        request.attachView(imageView);
        return request.getId();
    }

    public int into(Target target) {
        request.attachTarget(target);
        return request.getId();
    }

}
