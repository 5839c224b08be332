package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Opens the soft keyboard on a card list's search field, posted with a delay after the search
 * key so that the field can take focus first (the group member chooser and the card list).
 */
class ShowInputTask extends TimerTask {
    private final Activity activity;
    private final EditText edit;

    ShowInputTask(SelectGroupMembers activity) {
        this.activity = activity;
        this.edit = activity.searchEdit;
    }

    ShowInputTask(CardHolderList list) {
        this.activity = list;
        this.edit = list.searchEdit;
    }

    @Override
    public void run() {
        ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
}
