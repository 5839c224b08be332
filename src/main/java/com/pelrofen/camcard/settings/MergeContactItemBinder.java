/*
 * Fills one merge list row with a contact's name, phone, company and photo. It picks the candidate
 * from the list that matches the view mode: first items when collapsed, the adapter's own items in
 * normal single-group view, and otherwise the mode's full item list. A missing key is filled from
 * the loaded name and written back into the raw group list, so later reads see it. The badge
 * carries the candidate and position as tags for the shared click and context-menu listeners.
 */
package com.pelrofen.camcard.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PhoneAndCompanyLoader;

import java.util.List;

class MergeContactItemBinder implements PhoneAndCompanyLoader.ContactViewBinder {

    final MergeContactActivity.MergeListAdapter adapter;

    MergeContactItemBinder(MergeContactActivity.MergeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bindContactViews(TextView name,
                                 View quickContactBadge,
                                 ImageView photo, TextView line1,
                                 TextView line2, View infoLine,
                                 View separator3, View separator4,
                                 String phone,
                                 String company, String name_text,
                                 String rawPhotoUri, int position) {
        MergeContactActivity.MergeCandidate c;
        // The collapsed view shows each normal group's first member, so the key is written back to
        // slot 0 of that raw group.
        if (adapter.activity.isCollapsed && !adapter.activity.isShowingSingleGroup) {
            c = adapter.activity.normalFirstItems.get(position);
            if (TextUtils.isEmpty(c.key)) {
                c.key = name_text;
                adapter.activity.normalFirstItems.set(position, c);
                adapter.activity.normalGroupsRaw.get(c.position).set(0, c);
            }
        } else if (adapter.activity.isShowingSingleGroup && !adapter.activity.isPartSameMode) {
            // In single-group view the adapter holds its own items, and groupIndexInGroup finds
            // the member's slot in its raw group.
            c = adapter.items.get(position);
            if (TextUtils.isEmpty(c.key)) {
                c.key = name_text;
                adapter.activity.normalGroupsRaw.get(c.position).set(c.groupIndexInGroup, c);
            }
        } else {
            List<MergeContactActivity.MergeCandidate> tmps = adapter.activity.isPartSameMode ?
                    adapter.activity.partSameItems : adapter.activity.normalItems;
            c = tmps.get(position);
            if (TextUtils.isEmpty(c.key)) {
                c.key = name_text;
                tmps.set(position, c);
                (adapter.activity.isPartSameMode ?
                        adapter.activity.partSameGroupsRaw : adapter.activity.normalGroupsRaw)
                        .get(c.position).set(c.groupIndexInGroup, c);
            }
        }

        infoLine.setVisibility(View.VISIBLE);
        quickContactBadge.setTag(R.id.tag_key_object, c);
        // If neither the candidate nor the loaded name gives a key, the info line is hidden
        // instead of a name being set.
        if (TextUtils.isEmpty(c.key)) {
            infoLine.setVisibility(View.GONE);
        } else {
            name.setText(c.key);
        }
        separator3.setVisibility(View.VISIBLE);
        separator4.setVisibility(View.VISIBLE);
        // Each separator is made visible first and hidden only when its field is empty, so a
        // reused row drops the state it showed before.
        if (TextUtils.isEmpty(phone)) {
            separator3.setVisibility(View.GONE);
        } else {
            line1.setText(phone);
        }
        if (TextUtils.isEmpty(company)) {
            separator4.setVisibility(View.GONE);
        } else {
            line2.setText(company);
        }
        // A row without a photo URI gets the default card drawable; otherwise the contact updater
        // loads the image, with a CardImageCallback.
        if (!TextUtils.isEmpty(rawPhotoUri)) {
            adapter.activity.contactUpdater.loadImage(rawPhotoUri, photo, 0, 0,
                    new CardImageCallback(this));
        } else {
            photo.setImageResource(R.drawable.default_card);
        }
        quickContactBadge.setTag(R.id.tag_key_pos, position);
        quickContactBadge.setOnClickListener(adapter.activity.clickListener);

        quickContactBadge.setOnCreateContextMenuListener(adapter.activity.contextMenuListener);
    }
}
