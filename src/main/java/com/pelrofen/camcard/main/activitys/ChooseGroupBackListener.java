/*
 * Click listener that makes a view act like the Back key for ChooseSearchGroupActivity by calling
 * its onBackPressed.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

class ChooseGroupBackListener implements View.OnClickListener {
    final ChooseSearchGroupActivity activity;

    ChooseGroupBackListener(ChooseSearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
