/*
 * On a long press, starts an action mode with the fragment as callback if none is running, and
 * hides the search view. It then switches the list to multiple choice and clicks the pressed row
 * so it becomes checked.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class GroupMemberLongClickListener implements AdapterView.OnItemLongClickListener {
    private final GroupMemberFragment fragment;

    GroupMemberLongClickListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // This guard keeps repeated long presses from starting a second action mode.
        if (fragment.actionMode == null) {
            fragment.searchView.setVisibility(View.GONE);
            fragment.actionMode = fragment.getActivity().startActionMode(fragment);
        }
        fragment.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        fragment.listView.performItemClick(view, position, id);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
