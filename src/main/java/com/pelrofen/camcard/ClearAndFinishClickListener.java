/*
 * Dialog button handler for the first-launch guide that empties the text field, unchecks the check
 * box and then closes the guide.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class ClearAndFinishClickListener implements DialogInterface.OnClickListener {
    final BcrFirstLaunchGuide guide;
    final CheckBox box;
    final EditText text;

    ClearAndFinishClickListener(BcrFirstLaunchGuide bcrFirstLaunchGuide, EditText editText, CheckBox checkBox) {
        this.guide = bcrFirstLaunchGuide;
        this.text = editText;
        this.box = checkBox;
    }

    @Override 
    public void onClick(DialogInterface dialogInterface, int i) {
        // The inputs are reset before finish() so no typed text or checked state stays on the
        // widgets.
        this.text.setText("");
        this.box.setChecked(false);
        this.guide.finish();
    }
}
