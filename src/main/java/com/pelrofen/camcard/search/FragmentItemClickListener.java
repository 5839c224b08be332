/*
 * Opens a tapped search result from the fragment's list. The row's cursor supplies recognize_state
 * and cloud_task_display. Cards in certain states go to AccountUtil.openEditContact. Others open
 * CardViewFragment.Activity with the contact id, list position, group id, a search expression
 * built from the filter key, and the sort type.
 */
package com.pelrofen.camcard.search;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.util.AccountUtil;

class FragmentItemClickListener implements AdapterView.OnItemClickListener {
    final SearchContentFragment fragment;

    FragmentItemClickListener(SearchContentFragment searchContentFragment) {
        this.fragment = searchContentFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Util.d("SearchContentFragment", "position=" + position + " id " + id);
        // In single-search mode the header sits at position 0 and its item data is null, so
        // tapping it reaches the error log below.
        final Cursor itemAtPosition = (Cursor) parent.getItemAtPosition(position);
        if(itemAtPosition != null) {
            int index = itemAtPosition.getColumnIndex("recognize_state");
            int state = itemAtPosition.getInt(index);
            int clouddisplayIndex = itemAtPosition.getColumnIndex("cloud_task_display");
            int clouddisplay = itemAtPosition.getInt(clouddisplayIndex);
            Util.d("SearchContentFragment", "state=" + state + " clouddisplay=" + clouddisplay);
            // Integer division tests ranges: 1000 to 1009 gives state/10 == 100 and 2000 to 2999
            // gives state/1000 == 2. For example, 1005 with clouddisplay 1 goes to the editor,
            // while 2500 with clouddisplay 0 opens the viewer. State 3 always goes to the editor.
            if (state == 3 || ((state/10 == 100 || state/1000 == 2) && clouddisplay == 1)) {
                AccountUtil.openEditContact(id, state, clouddisplay, fragment.getActivity());
            } else {
                Intent i = new Intent(fragment.getActivity(), CardViewFragment.Activity.class);
                i.putExtra("contact_id", id);
                i.putExtra("viewcard.cardPosition", position);
                i.putExtra("viewcard.categoryId", fragment.getGroupId());
                i.putExtra("viewcard.search.expression", PeopleFragment.buildSearchWhere(fragment.getFilterKey()));
                i.putExtra("viewcard.categoryIdOrderType", fragment.sortType);
                fragment.startActivity(i);
            }
        } else {
            Util.error("SearchContentFragment", "get null position=" + position + " id " + id);
        }
    }
}
