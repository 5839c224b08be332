/*
 * Handles taps in the card list. Some recognition states open the contact editor; every other card
 * opens in the card viewer, with the row id passed as contact_id.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.util.AccountUtil;

class CardListItemClickListener implements AdapterView.OnItemClickListener {

    final CardListFragment fragment;

    CardListItemClickListener(CardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Cursor ch = (Cursor) parent.getItemAtPosition(position);
        if (ch != null) {
            final int state = ch
                    .getInt(ch.getColumnIndex("recognize_state"));
            final int display = ch.getInt(ch
                    .getColumnIndex("cloud_task_display"));
            Util.d("CardListFragment", "state=" + state + " clouddisplay="
                    + display);            
            // Integer division groups the states: state/10 == 100 covers 1000–1009, and state/1000
            // == 2 covers 2000–2999. Either range goes to the editor only when cloud_task_display
            // is 1, while state 3 always does. For example, 1004 with display 1 opens the editor,
            // and 1004 with display 0 opens the viewer.
            if (state == 3 || ((state / 10 == 100 || state / 1000 == 2) && display == 1)) {
                // card canceled or still handled by the cloud task
                AccountUtil.openEditContact(id, state, display, fragment.getActivity());
                return;
            }
            Intent intent = new Intent(fragment.getActivity(),
                    CardViewFragment.Activity.class);
            intent.putExtra("contact_id", id);//Contact Id
            fragment.startActivity(intent, null);
        } else {
            Util.warn("CardListFragment", "get null position=" + position + " id " + id);
        }
    }

}
