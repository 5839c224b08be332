/*
 * Serializable name record of a synced contact: given, middle and family names, their pinyin, and
 * a prefix and suffix. Getters turn null or empty values into "", so callers such as
 * ContactSyncNameBean can concatenate parts without null checks or "null" text.
 */
package com.pelrofen.camcard.contactsync.data;

import android.text.TextUtils;

import com.pelrofen.camcard.Util;

import java.io.Serializable;

public class ContactSyncNameData implements Serializable {
    /**
     * Getters normalise empties, so a stored "" and a stored null look the same to callers.
     */
    private String first;
    private String middle;
    private String last;
    private String last_py;
    private String first_py;
    private String first_prefix;
    private String first_suffix;

    public ContactSyncNameData() {
    }

    public String getFirst() {
        return !TextUtils.isEmpty(this.first) ? this.first : "";
    }

    public String getFirst_prefix() {
        return !TextUtils.isEmpty(this.first_prefix) ? this.first_prefix : "";
    }

    public String getFirst_py() {
        return !TextUtils.isEmpty(this.first_py) ? this.first_py : "";
    }

    public String getFirst_suffix() {
        return !TextUtils.isEmpty(this.first_suffix) ? this.first_suffix : "";
    }

    public String getLast() {
        return !TextUtils.isEmpty(this.last) ? this.last : "";
    }

    public String getLast_py() {
        return !TextUtils.isEmpty(this.last_py) ? this.last_py : "";
    }

    public String getMiddle() {
        return !TextUtils.isEmpty(this.middle) ? this.middle : "";
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setFirst_prefix(String first_prefix) {
        this.first_prefix = first_prefix;
    }

    public void setFirst_py(String first_py) {
        this.first_py = first_py;
    }

    public void setFirst_suffix(String first_suffix) {
        this.first_suffix = first_suffix;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setLast_py(String last_py) {
        this.last_py = last_py;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    /**
     * Unlike the setters, this constructor does not store the pinyin arguments directly. It
     * converts lastForPinyin and firstForPinyin through Util.getPinyin, passing true for the
     * family name and false for the given name.
     */
    public ContactSyncNameData(String first, String middle, String last, String lastForPinyin, String firstForPinyin, String first_prefix, String first_suffix) {
        this.first = first;
        this.middle = middle;
        this.last = last;
        this.last_py = Util.getPinyin(lastForPinyin, true);
        this.first_py = Util.getPinyin(firstForPinyin, false);
        this.first_prefix = first_prefix;
        this.first_suffix = first_suffix;
    }
}
