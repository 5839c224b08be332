/*
 * Click listener that dismisses the WrittenOffDialog it was built with, whichever view is clicked.
 */
package com.pelrofen.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener{
    final WrittenOffDialog dialog;

    DismissClickListener(WrittenOffDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
