/*
 * Starts RegisterAccountActivity from the fragment whenever the dialog button it is attached to is
 * pressed, ignoring which button and which dialog called it.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.RegisterAccountActivity;

/** "Register now" of the card holder's login guide opens the registration. */
class RegisterNowClickListener implements DialogInterface.OnClickListener {
    final PeopleFragment fragment;

    RegisterNowClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(fragment.getActivity(), RegisterAccountActivity.class));
    }
}
