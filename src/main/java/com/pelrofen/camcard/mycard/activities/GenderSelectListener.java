/*
 * Gender choice dialog handler: it maps the chosen index to a value from array_gender_index. On a
 * change it updates the editor's gender, its label and the modified flag.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class GenderSelectListener implements DialogInterface.OnClickListener {
    final EditCardOtherInfoActivity activity;

    GenderSelectListener(EditCardOtherInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] sex = activity.getResources().getStringArray(R.array.array_gender_index);
        // Choosing the value already set returns early, so the editor is not marked as modified.
        if (TextUtils.equals(activity.gender, sex[which])) {
            return;
        }
        activity.gender = sex[which];
        activity.genderView.setText(Util.getGenderLabel(activity.getResources(), activity.gender));
        activity.modified = true;
    }
}
