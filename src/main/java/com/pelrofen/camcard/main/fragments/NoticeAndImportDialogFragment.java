/*
 * Shows a one-button alert that tells the user the default recognition language, filling the
 * message template with the value from BcrApplication. The button is handled by a
 * NoticeCancelListener built around this fragment, and the onCreate and onCreateView overrides
 * only defer to the base class.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;

public class NoticeAndImportDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title);
        // The template takes one format argument, so the language is read fresh each time the
        // dialog is built.
        builder.setMessage(getString(R.string.c_text_default_recognize_language, new Object[]{BcrApplication.getDefaultRecognizeLanguage()}));
        builder.setPositiveButton(R.string.capture_dialog_not_support_5d_cancel, new NoticeCancelListener(this));
        return builder.create();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
