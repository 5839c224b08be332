/*
 * Run after a delay by LabelChoiceListener: clicks the activity's avatar field, then hides the
 * view it was given, the temporary focus target.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;

class AvatarClickRunnable implements Runnable {
    final LabelChoiceListener owner;
    final View view;

    AvatarClickRunnable(LabelChoiceListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        View avatarField = owner.contactActivity.findViewById(R.id.ll_avatar_field);
        avatarField.performClick();
        view.setVisibility(View.GONE);
    }
}
