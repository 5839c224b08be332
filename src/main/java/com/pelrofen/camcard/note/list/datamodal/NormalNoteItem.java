/*
 * Holds a plain text note's content string and defines, for that content, when the note counts as
 * empty and how it is saved.
 */
package com.pelrofen.camcard.note.list.datamodal;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.util.NoteUtil;

public class NormalNoteItem extends NoteItem {

    private String mContent;

    public String getContent() {
        return mContent;
    }

    @Override
    public boolean isEmptyNote() {
        // Empty only when there is no resource and the content is null or zero-length.
        return !hasResource() && TextUtils.isEmpty(mContent);
    }

    @Override
    public long save2Db(Context context) {
        return NoteUtil.saveNote(context, false, this);
    }

    public void setContent(String content) {
        mContent = content;
    }
}
