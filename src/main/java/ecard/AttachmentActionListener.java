package ecard;

/**
 * Told by an attachment view of the e-card editor when the user asks to delete an attachment
 * (under its key, and whether it is still uploading), when the storage permission is needed to
 * pick a file, and when an attachment's link is opened.
 */
public interface AttachmentActionListener {
    void showDeleteConfirm(String key, boolean uploading);

    void requestPermission();

    void openUrl(String url);
}
