/*
 * Base of a card's note, which the editor receives through an intent extra and writes with
 * save2Db. Subclasses decide what counts as empty and how the note is stored; this class holds the
 * shared row fields and the three attachment lists. The lists are final and handed out directly,
 * so callers such as the editor clear and refill them in place.
 */
package com.pelrofen.camcard.note.list.datamodal;

import android.content.Context;

import java.util.ArrayList;

/**
 * One note of a card (a normal note or a visit log): its row id, the card it belongs to, its
 * times, and the pictures, recordings and places attached to it. A note counts as having a
 * resource when any of them is attached.
 */
public abstract class NoteItem implements java.io.Serializable {
    /**
     * The defaults are 0 for the row id and -1 for the card. createTime stays 0 until it is set,
     * and the editor treats 0 as not yet created.
     */
    private long noteId = 0;
    private long contactId = -1;
    private long createTime;
    private long alarmTime;
    private boolean editable = true;
    private boolean oldNote;
    private final ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
    private final ArrayList<AudioItem> audioItemList = new ArrayList<AudioItem>();
    private final ArrayList<AddressItem> addressItemList = new ArrayList<AddressItem>();

    /**
     * The editor uses this to enable or disable its save button.
     */
    public abstract boolean isEmptyNote();

    public abstract long save2Db(Context context);

    /**
     * True when at least one picture, recording or place is attached; the note's text is not
     * counted.
     */
    public boolean hasResource() {
        return !imageItemList.isEmpty() || !audioItemList.isEmpty() || !addressItemList.isEmpty();
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isOldNote() {
        return oldNote;
    }

    public void setOldNote(boolean oldNote) {
        this.oldNote = oldNote;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the note.
     */
    public ArrayList<ImageItem> getImageItemList() {
        return imageItemList;
    }

    public void addImageItem(ImageItem item) {
        imageItemList.add(item);
    }

    public ArrayList<AudioItem> getAudioItemList() {
        return audioItemList;
    }

    public void addAudioItem(AudioItem item) {
        audioItemList.add(item);
    }

    public ArrayList<AddressItem> getAddressItemList() {
        return addressItemList;
    }

    public void addAddressItem(AddressItem item) {
        addressItemList.add(item);
    }
}
