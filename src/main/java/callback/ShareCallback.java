package callback;

/**
 * Told by a card share view when its card page is ready to be shared and when sharing failed.
 */
public interface ShareCallback {
    void onReady();

    void onFailure();
}
