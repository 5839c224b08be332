package com.pelrofen.camcard.main.activitys;

import android.view.View;

class ChooseSearchGroupClearClickListener implements View.OnClickListener {
    final ChooseSearchGroupActivity activity;

    ChooseSearchGroupClearClickListener(ChooseSearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.searchEditText.setText("");
        // GONE, so the clear button is also removed from the layout.
        this.activity.clearButton.setVisibility(View.GONE);
    }
}
