package callback;

/**
 * A view that shares the user's card: told when the share starts, fails and succeeds.
 */
public interface ShareView {
    void onStart();

    void onShareFailed();

    void onSuccess();
}
