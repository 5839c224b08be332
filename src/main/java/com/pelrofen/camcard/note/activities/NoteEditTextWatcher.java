/*
 * Listens to a LimitHintEditText. Every finished text change refreshes the save button, and
 * reaching the length limit logs an action chosen by warnCount.
 */
package com.pelrofen.camcard.note.activities;

import android.text.Editable;

import com.pelrofen.camcard.note.views.LimitHintEditText;
import com.pelrofen.logagent.LogAgent;

class NoteEditTextWatcher implements LimitHintEditText.TextChangeListener {
    final NoteEditActivity activity;

    NoteEditTextWatcher(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // com.pelrofen.camcard.note.views.LimitHintEditText.TextChangeListener
    public void onLimitReached(int overCount, int warnCount) {
        // warnCount picks the log event to send; any value other than 1 or 2 logs nothing.
        if (warnCount == 1) {
            LogAgent.action(this.activity.getLogPageName(), "toast_word", null);
        } else if (warnCount == 1) {
            LogAgent.action(this.activity.getLogPageName(), "toast_visitcontent", null);
        } else if (warnCount == 2) {
            LogAgent.action(this.activity.getLogPageName(), "toast_visitresult", null);
        }
    }

    @Override // com.pelrofen.camcard.note.views.LimitHintEditText.TextChangeListener
    public void afterTextChanged(Editable editable) {
        // Runs after each edit so the save button follows the current text.
        this.activity.updateSaveButton();
    }

    /**
     * Intentionally empty; the save button is updated in afterTextChanged instead.
     */
    @Override // com.pelrofen.camcard.note.views.LimitHintEditText.TextChangeListener
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
