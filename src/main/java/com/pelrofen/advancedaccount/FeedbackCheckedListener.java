/*
 * Reacts to the choice of a feedback reason by storing the checked button's tag as the dialog's
 * selectedIndex, and enables the free-text input only when the last reason is chosen.
 */
package com.pelrofen.advancedaccount;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrofen.camcard.Util;

class FeedbackCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final VipFeedbackDialog dialog;

    FeedbackCheckedListener(VipFeedbackDialog feedbackDialog) {
        dialog = feedbackDialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checked) {
        try {
            // The button tag holds its index into reasonIds. A missing or non-int tag throws,
            // and the exception is caught and logged below.
            RadioButton button = (RadioButton) radioGroup.findViewById(checked);
            int position = (int) button.getTag();
            // The last reasonIds entry is the free-text option: with 5 reasons, tag 4 enables and
            // focuses the input, while any other tag clears focus and then disables it.
            if (position == dialog.reasonIds.length - 1) {
                dialog.otherInput.setEnabled(true);
                dialog.otherInput.requestFocus();
            } else {
                dialog.otherInput.clearFocus();
                dialog.otherInput.setEnabled(false);
            }
            dialog.selectedIndex = (int) button.getTag();
        } catch (Exception e) {
            e.printStackTrace();
            Util.error(dialog.tag, e.toString());
        }
    }
}
