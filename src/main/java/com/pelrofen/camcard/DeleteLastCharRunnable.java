/*
 * Removes the last character of the group-name builder and shows what is left in the activity's
 * groupNameLabel; an empty builder is left alone.
 */
package com.pelrofen.camcard;

import android.text.TextUtils;
import android.widget.TextView;

class DeleteLastCharRunnable implements Runnable {
    final EditContactActivity2 activity;
    final StringBuilder builder;

    DeleteLastCharRunnable(EditContactActivity2 activity, StringBuilder groupNameBuilder) {

        this.activity = activity;
        this.builder = groupNameBuilder;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(builder)) {
            TextView label = activity.groupNameLabel;
            // delete changes the shared builder itself, so "Work" becomes "Wor" for the caller as
            // well.
            label.setText(builder.delete(
                    builder.length() - 1, builder.length()));
        }
    }
}
