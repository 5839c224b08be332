package com.pelrofen.camcard.data;

/**
 * An attachment (a PDF) of the user's e-card as the card editor caches it: the file's original
 * name, its key on the server (file_name), its type, its URL and its state.
 */
public class AttachmentLocalData {
    public String origin_name;
    public String file_name;
    public String type;
    public String url;
    public String status;

    public AttachmentLocalData() {
    }

    public AttachmentLocalData(String origin_name, String file_name, String type, String url, String status) {
        this.origin_name = origin_name;
        this.file_name = file_name;
        this.type = type;
        this.url = url;
        this.status = status;
    }
}
