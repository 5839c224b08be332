/*
 * Click listener that closes SearchGroupActivity by calling finish, with no result set and no
 * further checks.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SearchGroupActivity activity;

    FinishClickListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
