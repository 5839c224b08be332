/*
 * Handles confirmation of the notice dialog. It refreshes the host activity's options menu and
 * stores the "setting_first_lauching" flag as true. Only when the user is logged in does it start
 * StartupTasks with the fragment's startupListener.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.pelrofen.camcard.Util;
import com.pelrofen.util.StartupTasks;

class NoticeConfirmListener implements DialogInterface.OnClickListener
{
    final NoticeAndImportDialogFragment fragment;
    
    NoticeConfirmListener(NoticeAndImportDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.invalidateOptionsMenu(fragment.getActivity());
        // commit() writes synchronously, so the flag is already stored when the startup tasks
        // begin.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("setting_first_lauching", true).commit();
        
        if (!Util.isNotLoggedIn(fragment.getActivity()))
        {
            StartupTasks.start(fragment.getActivity(), fragment.startupListener);
        }
    }
}
