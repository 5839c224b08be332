/*
 * Click listener that closes the MergeContactActivity given to its constructor, whichever view was
 * clicked.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

class FinishOnClickListener
    implements android.view.View.OnClickListener {

    final MergeContactActivity activity;

    FinishOnClickListener(MergeContactActivity mergecontactactivity) {
        activity = mergecontactactivity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
