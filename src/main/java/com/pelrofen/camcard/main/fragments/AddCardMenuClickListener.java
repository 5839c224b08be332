/*
 * Dispatches taps on the people list's popup menu by view id: opening the add-card screen,
 * requesting camera permission (request code 123) before QR scanning, entering multi-select mode,
 * or setting the fragment's sort order. Whichever item was tapped, the popup is then dismissed.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.AddNewCardMethodActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

class AddCardMenuClickListener implements View.OnClickListener {
    final PeopleFragment fragment;

    AddCardMenuClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        int id = view.getId();
        if(id == R.id.add_biz_card_ll){
            intent = new Intent(fragment.getActivity(), AddNewCardMethodActivity.class);
            fragment.startActivity(intent);
        } else if(id == R.id.scan_QR_ll){
            LogAgent2.onEvent(5139);
                PermissionRequester.requestPermission(fragment, "android.permission.CAMERA",
                        123, false, fragment.getString(R.string.cc659_open_camera_permission_warning));
        } else if(id == R.id.multi_deal_ll){
            fragment.enterMultiMode();
        } else if(id == R.id.sort_by_company_ll){
            // Sort type codes as passed here: 2 is company, 0 is name, 1 is date.
            fragment.setSortType(2);
        } else if(id == R.id.sort_by_name_ll){
            fragment.setSortType(0);
        } else if(id == R.id.sort_by_date_ll){
            fragment.setSortType(1);
        }
        // Runs for every tap, even an id matched by no branch above. The null check avoids
        // dismissing twice, and clearing the field drops the fragment's hold on the closed window.
        if (fragment.popupWindow != null) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
        }
    }
}
