/*
 * Carries a result with an error code, a final-delivery flag and an id; the data constructor
 * stores its second argument as the id.
 */
package app.imageloader;

public class Response<T> {
    protected T result;
    int error = 0;
    boolean intermediate;
    int requestId;

    public Response(CacheStore.CacheEntry<T> entry, int id) {
        this.result = entry.data;
        this.requestId = id;
    }

    public Response(T data, int from) {
        requestId = from;
        this.result = data;
    }
}
