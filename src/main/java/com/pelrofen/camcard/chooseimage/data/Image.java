package com.pelrofen.camcard.chooseimage.data;

import java.io.Serializable;

/**
 * A picked picture: its media store id (-1 for a file that is not in the media store), size in
 * bytes and pixels when known, album (bucket) name and file path. Passed between screens as the
 * "result_selected_image" list.
 */
public class Image implements Serializable {
    private final long id;
    private int width;
    private int height;
    private long size;
    private final String bucketName;
    private final String path;

    public Image(long id, String path) {
        this(id, 0, 0, 0, null, path);
    }

    public Image(long id, long size, String bucketName, String path) {
        this(id, 0, 0, size, bucketName, path);
    }

    public Image(long id, int width, int height, long size, String bucketName, String path) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.size = size;
        this.bucketName = bucketName;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The same picture is the same file. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Image && java.util.Objects.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
