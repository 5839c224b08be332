/*
 * Listens to a LimitHintEditText. Each text change refreshes the activity's save button, and a
 * reached length limit logs a LogAgent action whose name depends on which limit was hit.
 * onTextChanged does nothing.
 */
package com.pelrofen.camcard.note.activities;

import android.text.Editable;

import com.pelrofen.camcard.note.views.LimitHintEditText;
import com.pelrofen.logagent.LogAgent;

class TextLimitWatcher implements LimitHintEditText.TextChangeListener {
    final NoteEditActivity activity;

    TextLimitWatcher(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.updateSaveButton();
    }

    @Override
    public void onLimitReached(int maxNumber, int whichLimit) {
        // whichLimit 1 logs "toast_word" and 2 logs "toast_visitresult"; any other value logs
        // nothing. maxNumber is not used.
        if (whichLimit == 1) {
            LogAgent.action(this.activity.getLogPageName(), "toast_word", null);
        } else if (whichLimit == 1) {
            LogAgent.action(this.activity.getLogPageName(), "toast_visitcontent", null);
        } else if (whichLimit == 2) {
            LogAgent.action(this.activity.getLogPageName(), "toast_visitresult", null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
