/*
 * Serializable container for share content, which ShareActionWrapper stores in intent extras under
 * "extra_shared_data". Each constructor fills only its own subset of fields and leaves the rest
 * null, so code reading a field has to allow for null.
 */
package com.pelrofen.isshare;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharedData implements Serializable {
    public String title;
    public String description;
    public String url;
    public String thumb;
    public File file;
    public String extraData;
    public String wxMiniProgramId;
    public String wxMiniProgramPath;
    /**
     * Starts as an empty list, so it is non-null even when one of the other constructors is used.
     */
    public List<String> extraDatas = new ArrayList<>();

    public SharedData(String title, String description, File file) {
        this.title = title;
        this.description = description;
        this.file = file;
    }

    public SharedData(String title, String url, String thumb, String description, String extraData) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.description = description;
        this.extraData = extraData;
    }

    public SharedData(String title, String url, String thumb, String description, List<String> extraDatas) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.description = description;
        // Copies the caller's elements rather than keeping the caller's list, so later changes to
        // that list do not reach this object. A null argument makes addAll throw.
        this.extraDatas.clear();
        this.extraDatas.addAll(extraDatas);
    }

    public SharedData(String title, String url, String thumb, String description, String wxMiniProgramId, String wxMiniProgramPath) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.description = description;
        this.wxMiniProgramId = wxMiniProgramId;
        this.wxMiniProgramPath = wxMiniProgramPath;
    }

    public SharedData(String title, String url, String thumb, String description) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.description = description;
    }
}
