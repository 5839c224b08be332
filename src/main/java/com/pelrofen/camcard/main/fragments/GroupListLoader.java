/*
 * Runnable that queries the groups provider for groups whose sync_state is not 2, ordered by
 * group_view_index ascending. It turns each row's sync_group_id into a "<id>.group" name, keeping
 * that order. It then submits the whole list through CardServiceApi.submitGroupOrderFiles with 0
 * as the second argument.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.ContentResolver;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.provider.CardContract;

import java.util.ArrayList;

class GroupListLoader implements Runnable {

    final GroupSelectFragment fragment;

    GroupListLoader(GroupSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        ContentResolver resolver = activity.getContentResolver();
        String[] columns = {"_id", "group_name", "COUNT", "sync_group_id"};
        String selection = "_id IN( SELECT _id FROM groups WHERE sync_state!=2)";
        Cursor allGroups = resolver.query(CardContract.Groups.CONTENT_URI, columns, selection, null,
                "group_view_index ASC");
        // When the query returns a null cursor, nothing is submitted.
        if (allGroups != null) {

            ArrayList<String> list = new ArrayList<String>();
            while (allGroups.moveToNext()) {
                // Column 3 is sync_group_id in the projection above, so a group with id abc adds
                // "abc.group".
                String item = allGroups.getString(3);
                String value = String.format("%s.group", item);
                list.add(value);
            }
            CardServiceApi.submitGroupOrderFiles(list, 0);
            // The cursor is closed only after the list has been built and submitted.
            allGroups.close();
        }
    }

}
