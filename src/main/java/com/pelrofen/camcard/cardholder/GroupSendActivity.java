/*
 * Reads the card ids and the action type from the launching intent and loads each card's name and
 * its mobile numbers or mails from the contact provider into three parallel lists. These feed an
 * ExpandableListView whose groups are cards and whose children are addresses. Tapping a child
 * flips its flag and redraws the list. The send button joins the checked addresses into one mailto
 * or smsto intent. The lists are filled only in onCreate, before the adapter is set, and never
 * change afterwards.
 */
package com.pelrofen.camcard.cardholder;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;

/**
 * Sends one message to several cards at once: each card given in "GroupSendActivity.cardIds" is
 * listed with its mobile numbers ("GroupSendActivity.groupActionType" 1, a text message) or its
 * mails (2, a mail), all checked; the send button opens the messaging or mail app with the checked
 * ones and answers RESULT_OK. A card without any stays out; with none at all it says so.
 */
public class GroupSendActivity extends ActionBarActivity {
    /**
     * names, addresses and checked are parallel: entry g of each belongs to the same card, and
     * checked.get(g) holds one flag per entry of addresses.get(g); only cards with at least one
     * address get entries.
     */
    final ArrayList<String> names = new ArrayList<String>();
    final ArrayList<ArrayList<String>> addresses = new ArrayList<ArrayList<String>>();
    final ArrayList<ArrayList<Boolean>> checked = new ArrayList<ArrayList<Boolean>>();
    private boolean mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_send);
        // Any type other than 2, including a missing extra (default 1), means text messages.
        mail = getIntent().getIntExtra("GroupSendActivity.groupActionType", 1) == 2;
        setTitle(mail ? R.string.c_card_holder_menu_email : R.string.c_card_holder_menu_sms);
        @SuppressWarnings("unchecked")
        ArrayList<Long> cardIds = (ArrayList<Long>) getIntent().getSerializableExtra("GroupSendActivity.cardIds");
        if (cardIds != null) {
            for (Long id : cardIds) {
                loadCard(id);
            }
        }
        // Reached as well when the ids extra is missing or no card has an address; the activity
        // ends before any list view is set up.
        if (names.isEmpty()) {
            Toast.makeText(this, mail ? StringIds.msg_no_email : StringIds.msg_no_mobile_number, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ExpandableListView list = (ExpandableListView) findViewById(R.id.group_send_list);
        final Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        // Every group starts expanded so all addresses are visible at once.
        for (int i = 0; i < names.size(); i++) {
            list.expandGroup(i);
        }
        list.setOnGroupClickListener(new GroupClickBlocker(this));
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // Flips the one flag for that child; notifyDataSetChanged makes getChildView
                // redraw its check mark, and returning true marks the click as handled.
                checked.get(group).set(child, !checked.get(group).get(child));
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        findViewById(R.id.group_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** The card's name (mimetype 1) and its mails (5) or mobile numbers (2 of type 2). */
    private void loadCard(long cardId) {
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor c = getContentResolver().query(uri, new String[]{"content_mimetype", "data1", "data2"},
                mail ? "content_mimetype IN(1,5)" : "content_mimetype=1 OR (content_mimetype=2 AND data2=2)", null, null);
        if (c == null) {
            return;
        }
        // If several name rows come back, the last one read wins; a null name becomes "".
        String name = "";
        ArrayList<String> found = new ArrayList<String>();
        while (c.moveToNext()) {
            String value = c.getString(1);
            if (c.getInt(0) == 1) {
                name = value == null ? "" : value;
            } else if (!TextUtils.isEmpty(value) && !found.contains(value)) {
                found.add(value);
            }
        }
        c.close();
        if (!found.isEmpty()) {
            names.add(name);
            addresses.add(found);
            ArrayList<Boolean> all = new ArrayList<Boolean>();
            for (int i = 0; i < found.size(); i++) {
                all.add(Boolean.TRUE);
            }
            checked.add(all);
        }
    }

    /** The checked numbers joined with ';' (a text message) or mails with ',' (a mail); "" with none. */
    String checkedAddresses() {
        // Example: addresses [[a, b], [c]] with checked [[true, false], [true]] gives "a;c" for
        // messages or "a,c" for mail; a separator goes only between entries.
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < addresses.size(); g++) {
            for (int i = 0; i < addresses.get(g).size(); i++) {
                if (checked.get(g).get(i)) {
                    if (sb.length() > 0) {
                        sb.append(mail ? "," : ";");
                    }
                    sb.append(addresses.get(g).get(i));
                }
            }
        }
        return sb.toString();
    }

    void send() {
        String to = checkedAddresses();
        if (to.length() == 0) {
            Toast.makeText(this, mail ? StringIds.msg_no_email : StringIds.msg_no_mobile_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Mail uses a mailto URI holding the joined list; messages use smsto with the list as the
        // scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_SENDTO, mail ? Uri.parse("mailto:" + to) : Uri.fromParts("smsto", to, null));
        startActivity(Intent.createChooser(intent, getString(mail ? StringIds.title_send_email : StringIds.title_send_sms)));
        // RESULT_OK is set as soon as the chooser is started, before the user picks an app or
        // sends anything.
        setResult(RESULT_OK);
        finish();
    }

    /** Cards as groups (their names), their numbers or mails as checkable children. */
    class Adapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return names.size();
        }

        @Override
        public int getChildrenCount(int group) {
            return addresses.get(group).size();
        }

        @Override
        public Object getGroup(int group) {
            return names.get(group);
        }

        @Override
        public Object getChild(int group, int child) {
            return addresses.get(group).get(child);
        }

        @Override
        public long getGroupId(int group) {
            // Ids are plain positions, and hasStableIds is false.
            return group;
        }

        @Override
        public long getChildId(int group, int child) {
            return child;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as it is; only its text is reset.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(GroupSendActivity.this)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
            view.setText(names.get(group));
            return view;
        }

        @Override
        public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(GroupSendActivity.this)
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            view.setText(addresses.get(group).get(child));
            // The check mark comes from checked, not from the view, so recycled rows show the
            // right state.
            view.setChecked(checked.get(group).get(child));
            return view;
        }

        @Override
        public boolean isChildSelectable(int group, int child) {
            // Must be true for the child click listener to be called.
            return true;
        }
    }
}
