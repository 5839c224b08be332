/*
 * Watches the to-do text box: after every change it refreshes the save button, and during a change
 * it caps the text at 2000 characters, warns the user and restores the cursor.
 */
package com.pelrofen.camcard;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * 代办编辑框输入监听
 */
class AddToDoTextWatcher implements TextWatcher {
    final AddToDoActivity activity;

    AddToDoTextWatcher(AddToDoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSaveButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable eb = activity.contentText.getText();

        // 超过最大字数时提示并截断
        if (eb.length() > 2000) {
            Util.showToast(activity, activity.getString(R.string.cc_ecard_2_4_todo_time_edit_max_number,
                2000), Toast.LENGTH_LONG);
            // The cursor end is kept before the text is replaced; setText fires this watcher
            // again, but the new text is exactly 2000 long, so no second cut happens.
            int tempSelection = Selection.getSelectionEnd(eb);
            String tmp = eb.toString().substring(0, 2000);
            activity.contentText.setText(tmp);
            eb = activity.contentText.getText();
            // Clamps the saved cursor to the new length: a cursor at 2050 in a 2050-character
            // paste lands at 2000, while one at 10 stays at 10.
            int selectionEnd = tempSelection > eb.length() ? eb.length() : tempSelection;
            Selection.setSelection(eb, selectionEnd);
        }
    }
}
