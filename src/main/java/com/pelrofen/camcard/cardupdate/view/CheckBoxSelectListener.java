/*
 * Keeps a single card image chosen at a time and enables the save button only for a chosen row
 * whose image has loaded. The activity's selectedBox and btnSave are the shared state;
 * ImageCheckProxyListener and LayoutCheckProxyListener also end up here through performClick.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.view.View;
import android.widget.CheckBox;

import com.pelrofen.log.LogAgent2;

class CheckBoxSelectListener implements View.OnClickListener {
    final ChooseCardActivity activity;
    
    CheckBoxSelectListener(ChooseCardActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(final View v) {
        LogAgent2.trace(101198);
        // With no current selection the click changes nothing here, and only the save button state
        // below is updated.
        if (activity.selectedBox != null) {
            // Tapping the already chosen box toggles it off, so it is checked again to keep one
            // row selected.
            if (activity.selectedBox == v) {
                activity.selectedBox.setChecked(true);
            } else {
                // Choosing another row unchecks the old one and makes the tapped box the
                // selection.
                activity.selectedBox.setChecked(false);
                activity.selectedBox = (CheckBox) v;
            }
        }
        
        // The tag is the entity that ImageLoadCallback stores only after a successful load, so an
        // unloaded or failed image leaves save disabled.
        if (v.getTag() != null) {
            activity.btnSave.setEnabled(true);
        } else {
            activity.btnSave.setEnabled(false);
        }
    }
}
