package com.pelrofen.tianshu;

/**
 * The state of a file upload: the server's error code, the folder revision once everything is
 * uploaded, and where the next part starts.
 */
public class UploadResult2 {
    final String uploadToken;
    int errorCode;
    int revision = -1;
    int nextIndex;
    long uploadedLength;

    public UploadResult2(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRevision() {
        return revision;
    }

    /** The index of the first file not uploaded yet. */
    public int getEndIndex() {
        return nextIndex;
    }

    public void setUploadedLength(long length) {
        uploadedLength = length;
    }

    public long getUploadedLength() {
        return uploadedLength;
    }

    @Override
    public String toString() {
        return "UploadResult2 [errorCode=" + errorCode + ", revision=" + revision + ", nextIndex=" + nextIndex + "]";
    }
}
