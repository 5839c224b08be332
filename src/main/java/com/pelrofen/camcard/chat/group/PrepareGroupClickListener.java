/*
 * Opens a dialog fragment for a tapped notification after logging an event, passing the row's
 * index to it as an argument.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.log.LogAgent2;
import app.util.AppUtils;

class PrepareGroupClickListener implements View.OnClickListener {
    final GroupNotificationActivity activity;

    PrepareGroupClickListener(GroupNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(5816);
        int actionId = (Integer) v.getTag();
        DialogFragment dlg = (DialogFragment) AppUtils.createFragment(1, 4);
        Bundle extras = new Bundle();
        // The Integer tag reaches the dialog only through the EXTRA_ACTION_ID argument.
        extras.putInt("EXTRA_ACTION_ID", actionId);
        dlg.setArguments(extras);
        // Shown in the activity's fragment manager under the fixed tag
        // GroupNotificationActivity_prepare, so it can be found again by that tag.
        dlg.show(activity.getSupportFragmentManager(), "GroupNotificationActivity_prepare");
    }
}
