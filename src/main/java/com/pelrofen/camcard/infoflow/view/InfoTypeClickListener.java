/*
 * Dialog item click handler that looks up the InfoType at the clicked position and passes its type
 * value to the fragment's selection listener; when no listener is set, the click does nothing.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.DialogInterface;

import com.pelrofen.tianshu.infoflow.InfoType;

class InfoTypeClickListener implements DialogInterface.OnClickListener {
    final InfoTypeDialogFragment fragment;
    final InfoTypeDialogFragment.InfoTypeAdapter adapter;

    InfoTypeClickListener(InfoTypeDialogFragment infoTypeDialogFragment, InfoTypeDialogFragment.InfoTypeAdapter infoTypeAdapter) {
        fragment = infoTypeDialogFragment;
        adapter = infoTypeAdapter;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(((InfoType)adapter.getItem(i)).type);
        }
    }
}
