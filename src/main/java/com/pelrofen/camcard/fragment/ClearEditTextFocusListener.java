/*
 * Shows the login fragment's account history drop-down when the account field gains focus while
 * still empty.
 */
package com.pelrofen.camcard.fragment;

import com.pelrofen.view.ClearEditText;

class ClearEditTextFocusListener implements ClearEditText.FocusListener {

    final LoginAccountFragment fragment;

    ClearEditTextFocusListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Losing focus, or gaining it with text already typed, leaves the history visibility
        // unchanged.
        if (hasFocus && fragment.accountEdit.getText().length() == 0) {//shows the drop down in first input //获取焦点并刚开始输入的时候显示下拉
            fragment.setHistoryVisible(true);
        }
    }
}
