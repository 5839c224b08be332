/*
 * Dialog button handler that opens LoginActivity from the fragment held by the given
 * CardLoaderCallbacks, passing 115 as the LoginAccountFragment.Login_from extra.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.login.LoginActivity;

class LoginClickListener implements DialogInterface.OnClickListener {

    final PeopleFragment.CardLoaderCallbacks holder;

    LoginClickListener(PeopleFragment.CardLoaderCallbacks holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(holder.fragment.getActivity(), LoginActivity.class);
        intent.putExtra("LoginAccountFragment.Login_from", 115);
        // The intent is built against the fragment's activity, but it is started through the
        // fragment itself.
        holder.fragment.startActivity(intent);
    }
}
