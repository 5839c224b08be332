/*
 * Holds one visit note: its target, content, result, visit date, return time, calendar id and a
 * numeric visit type that is turned into a localized label. Saving goes through NoteUtil.saveNote,
 * as it does for NormalNoteItem.
 */
package com.pelrofen.camcard.note.list.datamodal;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.NoteUtil;

public class VisitNoteItem extends NoteItem {
    /**
     * Text fields start as empty strings, so their getters return non-null values unless a setter
     * was given null.
     */
    private String mVisitTarget = "";
    private String mVisitContent = "";
    private String mVisitResult = "";
    private long mVisitDate;
    private long visitBackTime;
    private long calendarId;
    private int mVisitType;

    public long getCalendarId() {
        return calendarId;
    }

    public long getVisitBackTime() {
        return visitBackTime;
    }

    public String getVisitContent() {
        return mVisitContent;
    }

    public long getVisitDate() {
        return mVisitDate;
    }

    public String getVisitResult() {
        return mVisitResult;
    }

    public String getVisitTarget() {
        return mVisitTarget;
    }

    public int getVisitType() {
        return mVisitType;
    }

    /**
     * Values 0, 1 and 2 each select their own string resource. Any other value, such as 3 or -1,
     * gets the shared "other" string.
     */
    public String getVisitTypeContent(Context context) {
        String typeString;
        switch (mVisitType) {
        case 0:
            typeString = context.getString(R.string.cc_cardbase_2_3_note_visit_face2face);
            break;
        case 1:
            typeString = context.getString(R.string.cc_cardbase_2_3_note_visit_phonecall);
            break;
        case 2:
            typeString = context.getString(R.string.cc_cardbase_2_3_note_visit_chat);
            break;
        default:
            typeString = context.getString(R.string.cc_cardbase_2_3_note_visit_other);
            break;
        }
        return typeString;
    }

    /**
     * The target alone does not make a note non-empty. With no resource and with content and
     * result both null or zero-length, this returns true even when mVisitTarget is set.
     */
    @Override
    public boolean isEmptyNote() {
        return !hasResource() && TextUtils.isEmpty(mVisitContent) && TextUtils.isEmpty(mVisitResult);
    }

    /**
     * Passes this item to NoteUtil.saveNote with the same false flag that NormalNoteItem uses, and
     * returns that call's result.
     */
    @Override
    public long save2Db(Context context) {
        return NoteUtil.saveNote(context, false, this);
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public void setVisitBackTime(long visitBackTime) {
        this.visitBackTime = visitBackTime;
    }

    public void setVisitContent(String visitContent) {
        mVisitContent = visitContent;
    }

    public void setVisitDate(long visitDate) {
        mVisitDate = visitDate;
    }

    public void setVisitResult(String visitResult) {
        mVisitResult = visitResult;
    }

    public void setVisitTarget(String visitTarget) {
        mVisitTarget = visitTarget;
    }

    public void setVisitType(int visitType) {
        mVisitType = visitType;
    }

}
