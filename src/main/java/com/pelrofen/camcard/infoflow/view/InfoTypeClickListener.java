package com.pelrofen.camcard.infoflow.view;

import android.content.DialogInterface;

import com.pelrofen.tianshu.infoflow.InfoType;

/**
 * Hands the type of the InfoType at the tapped row to the fragment's listener.
 */
class InfoTypeClickListener implements DialogInterface.OnClickListener {
    final InfoTypeDialogFragment fragment;
    final InfoTypeDialogFragment.InfoTypeAdapter adapter;

    InfoTypeClickListener(InfoTypeDialogFragment infotypedialogfragment1, InfoTypeDialogFragment.InfoTypeAdapter infotypeadapter1) {
        fragment = infotypedialogfragment1;
        adapter = infotypeadapter1;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(((InfoType)adapter.getItem(i)).type);
        }
    }
}
