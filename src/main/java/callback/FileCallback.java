package callback;

/**
 * Told when the file that a share view prepared (the card image) is ready.
 */
public interface FileCallback {
    void onFileReady();
}
