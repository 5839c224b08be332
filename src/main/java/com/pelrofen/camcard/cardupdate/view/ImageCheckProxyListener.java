/*
 * Forwards a tap on a row's image to that row's checkbox, so selection goes through
 * CheckBoxSelectListener.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.view.View;
import android.widget.CheckBox;

class ImageCheckProxyListener implements View.OnClickListener {
    final CheckBox checkBox;
    
    ImageCheckProxyListener(ChooseCardActivity activity, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
