/*
 * Dialog item listener that takes the PostalData at the tapped position and turns it into a postal
 * detail for the fragment's activity. It then opens that detail on a map; the list order must
 * match the dialog items.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.DialogInterface;

import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.util.PermissionRequester;

import java.util.ArrayList;

class PostalAddressPickListener implements DialogInterface.OnClickListener {
    final AbsCardViewFragmentNewStyle fragment;
    final ArrayList items;

    PostalAddressPickListener(AbsCardViewFragmentNewStyle fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionRequester.showAddressOnMap(fragment.getActivity(),
                Util.getPostalDetail(fragment.getActivity(), (PostalData) items.get(which)), null);
    }
}
