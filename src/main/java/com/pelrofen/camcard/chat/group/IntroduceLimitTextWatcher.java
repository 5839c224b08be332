/*
 * Updates the remaining-character hint of the group introduction input each time the text changes.
 */
package com.pelrofen.camcard.chat.group;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelrofen.BCRLite.R;

// 用于展示输入群会话简介还可输入的字数
class IntroduceLimitTextWatcher implements TextWatcher {

    private final EditGroupIntroduceActivity activity;

    IntroduceLimitTextWatcher (EditGroupIntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Remaining count is 300 minus s.length(), which counts UTF-16 units, so 120 typed units
        // show 180.
        activity.limitText.setText(activity.getString(R.string.cc_630_group_inputbox_worldlimit, 300 - s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
