/*
 * Maps each tap on the sheet to a PeopleFragment call by comparing the view id with the sheet's
 * row ids, so every row must carry one of these ids. The QR row is the only branch with a
 * precondition: capture starts only if the camera permission is already granted.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.capture.CaptureLauncher;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.AddNewCardMethodActivity;

/**
 * The card holder's "more" sheet: the three sort orders (1 time, 0 name, 2 company), adding a
 * card, scanning a QR code (after the camera permission, request 123) and multi-select. The sheet
 * closes after each choice.
 */
class BottomSheetClickListener implements View.OnClickListener {
    final PeopleFragment fragment;

    BottomSheetClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort_by_date_ll) {
            fragment.changeSortType(1);
        } else if (id == R.id.sort_by_name_ll) {
            fragment.changeSortType(0);
        } else if (id == R.id.sort_by_company_ll) {
            fragment.changeSortType(2);
        } else if (id == R.id.add_biz_card_ll) {
            fragment.startActivity(new Intent(fragment.getActivity(), AddNewCardMethodActivity.class));
        } else if (id == R.id.scan_QR_ll) {
            if (ActivityCompat.checkSelfPermission(fragment.getActivity(), "android.permission.CAMERA")
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.putExtra("add_qr_code", true);
                // Both conditions must hold, not logged in and an own card id above 0, before the
                // capture screen gets the QR-action extra.
                if (Util.isNotLoggedIn(fragment.getActivity()) && Util.getMyCardId(fragment.getActivity()) > 0L) {
                    intent.putExtra("EXTRA_SHOW_QR_ACTION", true);
                }
                CaptureLauncher.startCapture(fragment.getActivity(), -1, intent);
            } else {
                // Asking through the fragment sends the permission result back to the fragment
                // under code 123, and this tap starts no capture.
                fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 123);
            }
        } else if (id == R.id.multi_deal_ll) {
            fragment.enterMultiSelectMode();
        }
        // Runs after every branch, including an id that matches none; the null check covers a
        // sheet that was never created.
        if (fragment.bottomSheetDialog != null) {
            fragment.bottomSheetDialog.dismiss();
        }
    }
}
