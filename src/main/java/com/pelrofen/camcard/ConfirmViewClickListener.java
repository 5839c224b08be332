package com.pelrofen.camcard;

import android.view.View;
import android.widget.CheckBox;

/** A tap on the confirm dialog's box, its text or its row turns the box. */
final class ConfirmViewClickListener implements View.OnClickListener {
    private final BcrSettingActivity activity;

    ConfirmViewClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View row = v.getId() == ViewIds.confirm_check_layout ? v : (View) v.getParent();
        CheckBox box = row.findViewById(ViewIds.confirm_check_box);
        if (v != box) {
            box.toggle();
        }
    }
}
