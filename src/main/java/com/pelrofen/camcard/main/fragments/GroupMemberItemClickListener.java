/*
 * Handles taps on group member rows. Outside multi-choice mode, the row's cursor decides between
 * opening the contact editor and opening the card viewer with the group, search and sort context.
 * In multi-choice mode, the tap is forwarded as a checked-state change.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.util.AccountUtil;

class GroupMemberItemClickListener implements AdapterView.OnItemClickListener {
    @SuppressWarnings("WeakerAccess")
    final GroupMemberFragment fragment;

    GroupMemberItemClickListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the row, so only the checked
        // state is passed on.
        if (fragment.listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            Util.info(GroupMemberFragment.TAG, "position=" + position + " id " + id);
            Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
            if (cursor != null) {
                int state = cursor.getInt(cursor.getColumnIndex("recognize_state"));
                int cloudDis = cursor.getInt(cursor.getColumnIndex("cloud_task_display"));
                Util.info(GroupMemberFragment.TAG,"state="+state+" clouddisplay="+cloudDis);
                // The editor opens for state 3, or for a state in 1000–1009 (state/10 == 100) or
                // 2000–2999 (state/1000 == 2) when cloud_task_display is 1. For example, 1005 with
                // cloudDis 1 opens the editor, while 2500 with cloudDis 0 opens the card viewer.
                if (state == 3 || (((state / 10) == 100 || (state / 1000) == 2) && cloudDis == 1)) {
                    AccountUtil.openEditContact(id,state,cloudDis,fragment.getActivity());
                } else {
                    Intent intent = new Intent(fragment.getActivity(), CardViewFragment.Activity.class);
                    intent.putExtra("contact_id", id);
                    intent.putExtra("viewcard.cardPosition",position - 1);// 名片curser的索引，排除头
                    intent.putExtra("viewcard.categoryId", fragment.selectedGroupId);
                    intent.putExtra("viewcard.search.expression", PeopleFragment.buildSearchWhere(fragment.searchText));
                    intent.putExtra("viewcard.categoryIdOrderType",fragment.sortSelection);
                    // Request code 105 identifies this launch in the fragment's activity result.
                    fragment.startActivityForResult(intent, 105,null);
                }
            } else {
                Util.error(GroupMemberFragment.TAG,"get null position=" + position + " id " + id);
            }
        } else {
            fragment.onItemCheckedStateChanged(fragment.actionMode, position, id, fragment.listView.isItemChecked(position));
        }
    }
}
