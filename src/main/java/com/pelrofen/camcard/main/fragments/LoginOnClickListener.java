/*
 * Dialog button handler that opens the login account screen from the fragment held by the given
 * card loader callbacks.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.LoginAccountActivity;

class LoginOnClickListener implements DialogInterface.OnClickListener {

    final PeopleFragment.CardLoaderCallbacks fragmentHolder;

    LoginOnClickListener(PeopleFragment.CardLoaderCallbacks fragmentHolder) {
        this.fragmentHolder = fragmentHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragmentHolder.fragment.getActivity(), LoginAccountActivity.class);
        // Passes a fixed origin code under the login-source key; the value is not interpreted
        // here.
        intent.putExtra("LoginAccountFragment.Login_from", 115);
        fragmentHolder.fragment.startActivity(intent);
    }
}
