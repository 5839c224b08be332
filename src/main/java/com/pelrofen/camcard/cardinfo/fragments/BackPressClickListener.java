/*
 * Sends a view click to the host activity's onBackPressed. The cast requires the fragment to be
 * attached to an AppCompatActivity when the click arrives.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

class BackPressClickListener implements View.OnClickListener {
    final AbsCardViewFragmentNewStyle fragment;

    BackPressClickListener(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((AppCompatActivity) fragment.getActivity()).onBackPressed();
    }
}
