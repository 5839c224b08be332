/*
 * Handles taps in the people list. Some recognition states open the contact editor; other cards
 * open the card viewer for a result, carrying the list's group, search expression and sort clause.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.util.AccountUtil;

class PeopleItemClickListener implements AdapterView.OnItemClickListener {

    final PeopleFragment fragment;

    PeopleItemClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Util.d(PeopleFragment.TAG, "position=" + position + " id " + id);
        Cursor ch = (Cursor) parent.getItemAtPosition(position);
        if (ch != null) {
            final int state = ch
                    .getInt(ch.getColumnIndex("recognize_state"));
            final int display = ch.getInt(ch
                    .getColumnIndex("cloud_task_display"));
            Util.d(PeopleFragment.TAG, "state=" + state + " clouddisplay="
                    + display);

            // Same routing as CardListItemClickListener: state 3 always goes to the editor, and
            // states 1000–1009 or 2000–2999 only when cloud_task_display is 1. For example, 2100
            // with display 0 goes to the viewer.
            if (state == 3
                    || ((state / 10 == 100 || state / 1000 == 2) && display == 1)) {
                // card canceled or still handled by the cloud task
                AccountUtil.openEditContact(id, state, display, fragment.getActivity());
                return;
            }
            Intent intent = new Intent(fragment.getActivity(),
                    CardViewFragment.Activity.class);
            intent.putExtra("EXTRA_FROM_CH", true);
            intent.putExtra("contact_id", id);

            // Sends the tapped position minus one, so a tap at position 5 sends 4.
            intent.putExtra("viewcard.cardPosition", position - 1);
            intent.putExtra("viewcard.categoryId", fragment.groupId);
            // Sends the where-clause built from the current search text, not the raw text.
            intent.putExtra("viewcard.search.expression",
                    PeopleFragment.buildSearchWhere(fragment.searchText));
            intent.putExtra("viewcard.categoryIdOrderType", fragment.sortClause);
            // Request code 105 returns the viewer's result to this fragment's onActivityResult.
            fragment.startActivityForResult(intent, 105);
        } else {
            Util.warn(PeopleFragment.TAG, "get null position=" + position + " id " + id);
        }
    }

}
