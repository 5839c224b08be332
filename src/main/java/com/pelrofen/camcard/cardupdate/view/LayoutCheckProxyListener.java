/*
 * Forwards a tap on a row's checkbox area to the checkbox itself, so selection goes through
 * CheckBoxSelectListener.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.view.View;
import android.widget.CheckBox;

class LayoutCheckProxyListener implements View.OnClickListener {
    final CheckBox checkBox;
    
    LayoutCheckProxyListener(ChooseCardActivity activity, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
