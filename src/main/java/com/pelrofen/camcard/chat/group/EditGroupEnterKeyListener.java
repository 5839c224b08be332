/*
 * Swallows the Enter key in the group info editor, so typing several tags does not trigger the
 * keyboard's confirm action.
 */
package com.pelrofen.camcard.chat.group;

import android.view.KeyEvent;
import android.widget.TextView;

// 用于添加多标签时，不使用输入法的确定操作
class EditGroupEnterKeyListener implements TextView.OnEditorActionListener {

    EditGroupEnterKeyListener(EditGroupInfoActivity activity) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks Enter as handled; a null event or another key returns false.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return false;
    }

}
