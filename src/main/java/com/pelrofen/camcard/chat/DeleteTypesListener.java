/*
 * On any dialog click, deletes every Notify row whose type is one of the five listed codes, in a
 * single provider delete through the fragment's activity.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.camcard.provider.CardContract.Notify;

class DeleteTypesListener implements DialogInterface.OnClickListener {

    final NotificationFragment fragment;

    DeleteTypesListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().getContentResolver().delete(Notify.CONTENT_URI,
                "type IN(1043,1044,17,1047,1045)", null);
    }
}
