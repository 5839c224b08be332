/*
 * Logs an event, returns the tapped contact's card id to the caller as the result and closes the
 * screen.
 */
package com.pelrofen.camcard.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class SelectGroupMembersContactClickListener implements View.OnClickListener {
    final SelectGroupMembersActivity activity;
    final ContactInfo contactInfo;

    SelectGroupMembersContactClickListener(SelectGroupMembersActivity activity, ContactInfo contactInfo) {
        this.activity = activity;
        this.contactInfo = contactInfo;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.onEvent(100098);
        Intent resultIntent = new Intent();
        // The id goes under the same extra key the row click uses, but without the selected-ids
        // extra.
        resultIntent.putExtra("EXTRA_ONSELECTCARD_IDS", this.contactInfo.getCardId());
        this.activity.setResult(Activity.RESULT_OK, resultIntent);
        // finish must follow setResult, since the result is delivered when the activity closes.
        this.activity.finish();
    }
}
