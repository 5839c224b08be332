/*
 * Opens the group search screen when tapped and replaces the default screen transition with a
 * fade.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import app.util.AppUtils;

class ContactsGroupSearchClickListener implements View.OnClickListener {
    final ContactsGroupActivity activity;

    ContactsGroupSearchClickListener(ContactsGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.startActivityOf(this.activity, SearchGroupActivity.class);
        // This must follow the start call, since it sets the animation for the transition just
        // requested.
        this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
