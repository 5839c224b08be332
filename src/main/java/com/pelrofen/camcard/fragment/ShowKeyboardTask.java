package com.pelrofen.camcard.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Shows the keyboard on the note field once the note dialog is on screen.
 */
class ShowKeyboardTask extends TimerTask {
    final NoteEditDialogFragment fragment;

    ShowKeyboardTask(NoteEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.noteEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
