package com.pelrofen.camcard.note.list.datamodal;

/** A recording attached to a note: its file and its length in seconds. */
public class AudioItem implements java.io.Serializable {
    private final String filePath;
    private final int length;

    public AudioItem(String filePath, int length) {
        this.filePath = filePath;
        this.length = length;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLength() {
        return length;
    }
}
