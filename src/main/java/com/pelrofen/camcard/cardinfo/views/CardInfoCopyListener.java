/*
 * On long press, shows a dialog titled with the pressed view's String tag and a single copy item.
 * CopyItemClickListener handles that item, using the same text.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

class CardInfoCopyListener implements View.OnLongClickListener {
    final CardOtherInfoView infoView;

    CardInfoCopyListener(CardOtherInfoView infoView) {
        this.infoView = infoView;
    }

    @Override
    public boolean onLongClick(View v) {
        final String copyText = (String) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(infoView.context);
        builder.setTitle(copyText);
        String items[] = { infoView.context.getString(R.string.c_copy) };
        builder.setItems(items, new CopyItemClickListener(this, copyText));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Returning false reports the long click as not consumed.
        return false;
    }
};
