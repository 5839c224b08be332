package com.pelrofen.camcard.note.list.datamodal;

/** A picture attached to a note: its file, its thumbnail and its size in pixels. */
public class ImageItem implements java.io.Serializable {
    private final String filePath;
    private final String thumbnailPath;
    private final int width;
    private final int height;

    public ImageItem(String filePath, String thumbnailPath, int width, int height) {
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.width = width;
        this.height = height;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
