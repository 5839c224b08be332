/*
 * Watches the post text editor and drives the activity's remaining-characters counter and its
 * beyondLimit flag against a 5000-character limit. After each edit it refreshes the options menu
 * so menu items can react to the new state.
 */
package com.pelrofen.camcard.infoflow;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class CreatedInfoFlowTextWatcher implements TextWatcher {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowTextWatcher(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        // Over the limit the counter shows a negative number in red and beyondLimit is set. For
        // example, 5003 characters shows -3.
        if (length > 5000) {
            this.activity.beyondContentView.setVisibility(View.VISIBLE);
            this.activity.beyondContentView.setText(Integer.toString(5000 - length));
            AppUtils.setTextColorRes(this.activity, R.color.color_font_red, this.activity.beyondContentView);
            this.activity.beyondLimit = true;
        } else if (length < 4990 || length > 5000) {
            this.activity.beyondContentView.setVisibility(View.GONE);
            this.activity.beyondLimit = false;
        } else {
            this.activity.beyondContentView.setVisibility(View.VISIBLE);
            this.activity.beyondContentView.setText(Integer.toString(5000 - length));
            AppUtils.setTextColorRes(this.activity, R.color.color_gray_CC, this.activity.beyondContentView);
            this.activity.beyondLimit = false;
        }
        // Runs after every branch so the menu is rebuilt from the beyondLimit value just set.
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
