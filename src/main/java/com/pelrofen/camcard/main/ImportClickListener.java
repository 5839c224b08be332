package com.pelrofen.camcard.main;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;

/** The guide's import button opens the phone contacts import; an import closes the guide (request 1). */
class ImportClickListener implements View.OnClickListener {
    final GuideFlowActivity activity;

    ImportClickListener(GuideFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, ImportPhoneContactsActivity.class), 1);
    }
}
